// Replacement for the app's backend server (a stand-in written from the app's own request classes): page images of the stored PDFs.
package stubserver;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.List;

/**
 * Page sizes (PDF units, rotation applied: the units field boxes are given in, origin top left) and page images
 * rendered with PDFBox, with the document's fields drawn on them. Signature images are kept in Pkg.extra under
 * {@link #key}.
 */
final class Pages {
    static final List<String> SIGNATURES = List.of("initials", "hand_signature", "digital_signature", "electronic_signature", "in_person_signature");

    static String key(Packages.Doc d, Packages.Field f) {
        return "image " + d.id + " " + f.name;
    }

    private static PDDocument open(Packages.Doc d) {
        try {
            return Loader.loadPDF(d.bytes);
        } catch (IOException e) {
            throw new Call.Fail(400, "invalid_document", "The document cannot be read.");
        }
    }

    static float[] size(Packages.Doc d, int page) {
        try (PDDocument pdf = open(d)) {
            return size(pdf, page);
        } catch (IOException e) {
            throw new Call.Fail(500, "server_error", String.valueOf(e));
        }
    }

    private static float[] size(PDDocument pdf, int page) {
        if (page < 1 || page > pdf.getNumberOfPages()) throw new Call.Fail(404, "unknown_page", "The document has no page " + page + ".");
        PDPage p = pdf.getPage(page - 1);
        PDRectangle box = p.getCropBox();
        boolean turned = p.getRotation() % 180 != 0;
        return new float[]{turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight()};
    }

    /** A PNG decoded from Base64, or null when it is not an image or has no visible stroke (nothing but white or transparency). */
    static byte[] ink(String base64) {
        try {
            byte[] png = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
            if (img != null) for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++) {
                    int argb = img.getRGB(x, y);
                    if (argb >>> 24 > 32 && (argb & 0xFFFFFF) != 0xFFFFFF) return png;
                }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /** The page as a PNG `width` pixels wide; returns its size in page units in size[0..1]. */
    static byte[] render(Packages.Pkg p, Packages.Doc d, int page, int width, float[] size) throws IOException {
        try (PDDocument pdf = open(d)) {
            System.arraycopy(size(pdf, page), 0, size, 0, 2);
            float scale = width / size[0];
            BufferedImage img = new PDFRenderer(pdf).renderImage(page - 1, scale, ImageType.RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            for (Packages.Field f : d.fields) if (f.page == page) draw(g, p, d, f, scale);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
    }

    /** A signed field shows its image (or who signed), a filled one its value or tick, an open one a thin outline. */
    private static void draw(Graphics2D g, Packages.Pkg p, Packages.Doc d, Packages.Field f, float scale) throws IOException {
        int x = Math.round(f.x * scale), y = Math.round(f.y * scale), w = Math.max(1, Math.round(f.width * scale)), h = Math.max(1, Math.round(f.height * scale));
        boolean signature = SIGNATURES.contains(f.kind), done = !f.processStatus.equals("UN_PROCESSED");
        byte[] png = (byte[]) p.extra.get(key(d, f));
        String value = f.value == null ? "" : f.value;
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, Math.min(h * 2 / 3, 28))));
        if (signature && done && f.settings.has("display") && "INVISIBLE".equals(f.settings.get("display").getAsString())) return;
        if (signature && done && png != null) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
            float fit = Math.min((float) w / img.getWidth(), (float) h / img.getHeight());
            int iw = Math.round(img.getWidth() * fit), ih = Math.round(img.getHeight() * fit);
            g.drawImage(img, x + (w - iw) / 2, y + (h - ih) / 2, iw, ih, null);
        } else if (signature && done) {
            g.drawString("Signed by " + f.processedBy, x + 2, y + h * 3 / 4);
        } else if ((f.kind.equals("checkbox") || f.kind.equals("radio")) && value.equalsIgnoreCase("true")) {
            g.setStroke(new BasicStroke(Math.max(1, h / 8f)));
            g.drawLine(x + w / 5, y + h / 2, x + w / 2 - w / 10, y + h * 4 / 5);
            g.drawLine(x + w / 2 - w / 10, y + h * 4 / 5, x + w * 4 / 5, y + h / 5);
        } else if (!signature && !value.isEmpty() && !f.kind.equals("checkbox") && !f.kind.equals("radio")) {
            g.drawString(value, x + 2, y + h * 3 / 4);
        } else if (!done) {
            g.setColor(new Color(0x80, 0x80, 0x80, 0x90));
            g.setStroke(new BasicStroke(1));
            g.drawRect(x, y, w - 1, h - 1);
        }
    }
}
