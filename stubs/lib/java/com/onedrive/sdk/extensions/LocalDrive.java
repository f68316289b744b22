/*
 * Stands in for the OneDrive service: the drive is the folder on this machine named by the system
 * property "onedrive.dir" (item id "root" is that folder, other ids are paths below it). File
 * contents are served over HTTP on a loopback port, which the items' "@content.downloadUrl"
 * points at.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class LocalDrive {
    private static ServerSocket server;

    private LocalDrive() {
    }

    static Item item(String id, boolean withChildren) {
        String root = System.getProperty("onedrive.dir");
        // Item ids here are paths relative to the folder, where the OneDrive service gives opaque
        // ids.
        File file = root == null ? null : "root".equals(id) ? new File(root) : new File(root, id);
        if (file == null || !file.exists()) {
            throw new ClientException("Item not found: " + id, null);
        }
        Item item = toItem(file, id);
        if (withChildren && item.folder != null) {
            List<Item> children = new ArrayList<>();
            // All children come back in one page here, while the service splits large folders into
            // pages.
            for (File child : file.listFiles()) {
                children.add(toItem(child, "root".equals(id) ? child.getName() : id + "/" + child.getName()));
            }
            item.children = new IItemCollectionPage(children);
        }
        return item;
    }

    private static Item toItem(File file, String id) {
        Item item = new Item();
        item.id = id;
        item.name = file.getName();
        item.size = file.length();
        if (file.isDirectory()) {
            item.folder = new Folder();
        } else {
            try {
                item.getRawObject().addProperty("@content.downloadUrl", "http://127.0.0.1:" + port() + "/" + URLEncoder.encode(id, "UTF-8"));
            } catch (IOException e) {
                throw new ClientException("Content server failed", e);
            }
        }
        return item;
    }

    private static synchronized int port() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(LocalDrive::serve, "onedrive-content");
            thread.setDaemon(true);
            thread.start();
        }
        return server.getLocalPort();
    }

    /** Answers each GET /<encoded item id> with the file's bytes. */
    private static void serve() {
        while (true) {
            try (Socket socket = server.accept()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String path = reader.readLine().split(" ")[1];
                for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                    // request headers are not needed
                }
                File file = new File(System.getProperty("onedrive.dir"), URLDecoder.decode(path.substring(1), "UTF-8"));
                OutputStream out = socket.getOutputStream();
                // Every request gets 200 and the whole file, and headers such as Range are
                // ignored, while OneDrive download links serve partial ranges.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                Files.copy(file.toPath(), out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
