/*
 * Holds a document's fields grouped by kind, one list per kind, together with an image URL and a
 * Page. Every kind is a nested class built on FieldResponse, which carries ordering, page number
 * and a GetDocumentFieldDimension that pairs a field Dimension with a Page. FormField adds value
 * and editing flags, SignatureField adds processing details, and VerificationSignatureField adds
 * display text and a verification record. Several kinds offer setFieldData, which copies placement
 * and content from an add-field request. Getters return the stored lists and objects themselves,
 * so callers share state with this response.
 */
package com.calrenor.sdk.apis.v3.fields.responses;

import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.common.OtpAuthentication;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class GetDocumentFieldsResponse extends Response implements Serializable
{
    /**
     * Each list starts empty, so its getter returns an empty list rather than null until a setter
     * replaces it; passing null to a setter makes the matching getter return null.
     */
    private ArrayList<CheckBox> checkbox = new ArrayList<>();

    private ArrayList<DigitalSignature> digital_signature = new ArrayList<>();

    private ArrayList<Dropdown> dropdown = new ArrayList<>();

    private ArrayList<ElectronicSignature> electronic_signature = new ArrayList<>();

    private ArrayList<HandSignature> hand_signature = new ArrayList<>();

    private String imageUrl;

    private ArrayList<InPersonSignature> in_person_signature = new ArrayList<>();

    private ArrayList<Initial> initials = new ArrayList<>();

    /**
     * Text inputs are stored under the name text but are read and written through getInputFields
     * and setInputFields.
     */
    private ArrayList<InputField> text = new ArrayList<>();

    private ArrayList<ListBox> listbox = new ArrayList<>();

    private ArrayList<RadioBox> radio = new ArrayList<>();

    private Page pdfPage;

    public GetDocumentFieldsResponse()
    {

    }

    /**
     * Returns the stored list, not a copy, so adding or removing entries through the result
     * changes this response; the other list getters behave the same way.
     */
    public ArrayList<CheckBox> getCheckBoxes()
    {
        return checkbox;
    }

    public ArrayList<DigitalSignature> getDigitalSignatures()
    {
        return digital_signature;
    }

    public ArrayList<Dropdown> getDropDowns()
    {
        return dropdown;
    }

    public ArrayList<ElectronicSignature> getElectronicSignatures()
    {
        return electronic_signature;
    }

    public ArrayList<HandSignature> getHandSignatures()
    {
        return hand_signature;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public ArrayList<InPersonSignature> getInPersonSignatures()
    {
        return in_person_signature;
    }

    public ArrayList<Initial> getInitials()
    {
        return initials;
    }

    public ArrayList<InputField> getInputFields()
    {
        return text;
    }

    public ArrayList<ListBox> getListBoxes()
    {
        return listbox;
    }

    public Page getPdfPage()
    {
        return pdfPage;
    }

    public ArrayList<RadioBox> getRadioBoxes()
    {
        return radio;
    }

    /**
     * Replaces the list reference outright, so later changes the caller makes to the passed list
     * show through getCheckBoxes.
     */
    public void setCheckboxes(ArrayList<CheckBox> checkbox)
    {
        this.checkbox = checkbox;
    }

    public void setDigitalSignature(ArrayList<DigitalSignature> digital_signature)
    {
        this.digital_signature = digital_signature;
    }

    public void setDropdown(ArrayList<Dropdown> dropdown)
    {
        this.dropdown = dropdown;
    }

    public void setElectronicSignatures(ArrayList<ElectronicSignature> electronic_signature)
    {
        this.electronic_signature = electronic_signature;
    }

    public void setHandSignatures(ArrayList<HandSignature> hand_signature)
    {
        this.hand_signature = hand_signature;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setInPersonSignature(ArrayList<InPersonSignature> in_person_signature)
    {
        this.in_person_signature = in_person_signature;
    }

    public void setInitials(ArrayList<Initial> initials)
    {
        this.initials = initials;
    }

    public void setInputFields(ArrayList<InputField> text)
    {
        this.text = text;
    }

    public void setListbox(ArrayList<ListBox> listbox)
    {
        this.listbox = listbox;
    }

    public void setPdfPage(Page pdfPage)
    {
        this.pdfPage = pdfPage;
    }

    public void setRadioBoxes(ArrayList<RadioBox> radio)
    {
        this.radio = radio;
    }

    /**
     * Form field with a checked flag; it can be filled from an AddFieldCheckBoxRequest.
     */
    public static class CheckBox extends FormField implements Serializable
    {

        private boolean checked;

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        /**
         * Copies placement, order, page, value and validation rule from the request; the checked
         * flag, visibility and read-only state keep their earlier values. dimensions must already
         * be set through setDimensions, because FieldResponse never creates it, and a null
         * dimensions throws NullPointerException on the first line.
         */
        public void setFieldData(AddFieldCheckBoxRequest checkBoxField)
        {
            this.dimensions.setField(checkBoxField.getDimensions());
            setOrder(checkBoxField.getOrder());
            setPageNo(checkBoxField.getPageNo());
            setValue(checkBoxField.getValue());
            setValidationRule(checkBoxField.getValidationRule());
        }
    }

    public static class Dropdown extends FormField implements Serializable
    {

        /**
         * getChoices returns this array itself, so writing to its elements changes this field.
         */
        private String[] choices;

        public String[] getChoices()
        {
            return choices;
        }
    }

    public static class DigitalSignature extends VerificationSignatureField implements Serializable
    {

        /**
         * DigitalSignature and ElectronicSignature each keep their own copy of this flag;
         * SignatureField does not declare it.
         */
        private boolean isHandSignature;

        public boolean isHandSignature()
        {
            return isHandSignature;
        }

        /**
         * Copies only dimensions, order and page. Unlike the electronic and in-person variants, it
         * takes no authentication. Like every setFieldData here, it needs dimensions to be
         * non-null beforehand.
         */
        public void setFieldData(AddFieldRequest digitalSignature)
        {
            this.dimensions.setField(digitalSignature.getDimensions());
            setOrder(digitalSignature.getOrder());
            setPageNo(digitalSignature.getPageNo());
        }

        public void setHandSignature(boolean isHandSignature)
        {
            this.isHandSignature = isHandSignature;
        }
    }

    public static class ElectronicSignature extends VerificationSignatureField implements Serializable
    {

        private OtpAuthentication authentication;

        private boolean isHandSignature;

        public ElectronicSignature()
        {

        }

        public OtpAuthentication getAuthentication()
        {
            return authentication;
        }

        public boolean isHandSignature()
        {
            return isHandSignature;
        }

        public void setAuthentication(OtpAuthentication authentication)
        {
            this.authentication = authentication;
        }

        /**
         * Does the same copy as DigitalSignature.setFieldData and also stores the request's OTP
         * authentication by reference, replacing any earlier value even with null.
         */
        public void setFieldData(AddFieldRequest electronicSignature)
        {
            this.dimensions.setField(electronicSignature.getDimensions());
            setOrder(electronicSignature.getOrder());
            setPageNo(electronicSignature.getPageNo());
            setAuthentication(electronicSignature.getAuthentication());
        }

        public void setHandSignature(boolean isHandSignature)
        {
            this.isHandSignature = isHandSignature;
        }
    }

    /**
     * Base for fillable fields. Its state is protected, so subclasses can read it directly as well
     * as through the accessors.
     */
    public static class FormField extends FieldResponse implements Serializable
    {

        protected boolean isEdited;

        protected boolean read_only;

        protected String validation_rule;

        protected String value;

        protected boolean visible;

        public String getValidationRule()
        {
            return validation_rule;
        }

        public String getValue()
        {
            return value;
        }

        public boolean isEdited()
        {
            return isEdited;
        }

        public boolean isReadOnly()
        {
            return read_only;
        }

        public boolean isVisible()
        {
            return visible;
        }

        public void setEdited(boolean isEdited)
        {
            this.isEdited = isEdited;
        }

        public void setReadOnly(boolean read_only)
        {
            this.read_only = read_only;
        }

        public void setValidationRule(String validation_rule)
        {
            this.validation_rule = validation_rule;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public void setVisible(boolean visible)
        {
            this.visible = visible;
        }
    }

    /**
     * Adds no members to SignatureField; only the type tells hand signatures apart in the
     * response's lists.
     */
    public static class HandSignature extends SignatureField implements Serializable
    {

    }

    public static class Initial extends SignatureField implements Serializable
    {

        /**
         * Copies dimensions, order and page only; dimensions must be non-null before the call.
         */
        public void setFieldData(AddFieldRequest initials)
        {
            this.dimensions.setField(initials.getDimensions());
            setOrder(initials.getOrder());
            setPageNo(initials.getPageNo());
        }
    }

    public static class InPersonSignature extends VerificationSignatureField implements Serializable
    {

        private OtpAuthentication authentication;

        private String placeholder;

        public OtpAuthentication getAuthentication()
        {
            return authentication;
        }

        public String getPlaceholder()
        {
            return placeholder;
        }

        public void setAuthentication(OtpAuthentication authentication)
        {
            this.authentication = authentication;
        }

        /**
         * Also copies authentication and placeholder from the request, overwriting any earlier
         * values even when the request holds null.
         */
        public void setFieldData(AddFieldRequest inPersonSignature)
        {
            this.dimensions.setField(inPersonSignature.getDimensions());
            setOrder(inPersonSignature.getOrder());
            setPageNo(inPersonSignature.getPageNo());
            setAuthentication(inPersonSignature.getAuthentication());
            setPlaceholder(inPersonSignature.getPlaceholder());
        }

        public void setPlaceholder(String placeholder)
        {
            this.placeholder = placeholder;
        }

    }

    /**
     * Text input with styling (alignment, color, font) and formatting (format, format type, max
     * length, multiline, placeholder) on top of FormField.
     */
    public static class InputField extends FormField implements Serializable
    {

        private String align;

        private String color;

        private String field_type;

        private Font font;

        private String format;

        private String format_type;

        /**
         * Defaults to 0 and changes only through setMaxLength; setFieldData does not touch it.
         */
        private int max_length;

        private boolean multiline;

        private String placeholder;

        private String type;

        public InputField()
        {

        }


        public String getAlign()
        {
            return align;
        }

        public String getColor()
        {
            return color;
        }

        public String getField_type()
        {
            return field_type;
        }

        public Font getFont()
        {
            return font;
        }

        public String getFormat()
        {
            return format;
        }

        public String getFormatType()
        {
            return format_type;
        }

        public int getMaxLength()
        {
            return max_length;
        }

        public String getPlaceholder()
        {
            return placeholder;
        }

        public String getType()
        {
            return type;
        }

        public boolean isMultiline()
        {
            return multiline;
        }

        public void setAlign(String align)
        {
            this.align = align;
        }

        public void setColor(String color)
        {
            this.color = color;
        }

        /**
         * Copies nine properties from the request: dimensions, order, page, type, value,
         * validation rule, font, field type and format. Alignment, color, format type, max length,
         * multiline and placeholder are left untouched. The request's getters mix naming styles,
         * for example getValidation_rule next to getFieldType. dimensions must already be set.
         */
        public void setFieldData(AddFieldTextBoxRequest textBoxField)
        {
            this.dimensions.setField(textBoxField.getDimensions());
            setOrder(textBoxField.getOrder());
            setPageNo(textBoxField.getPageNo());
            setType(textBoxField.getType());
            setValue(textBoxField.getValue());
            setValidationRule(textBoxField.getValidation_rule());
            setFont(textBoxField.getFont());
            setField_type(textBoxField.getFieldType());
            setFormat(textBoxField.getFormat());
        }

        public void setField_type(String field_type)
        {
            this.field_type = field_type;
        }

        public void setFont(Font font)
        {
            this.font = font;
        }

        public void setFormat(String format)
        {
            this.format = format;
        }

        public void setFormatType(String format_type)
        {
            this.format_type = format_type;
        }

        public void setMaxLength(int max_length)
        {
            this.max_length = max_length;
        }

        public void setMultiline(boolean multiline)
        {
            this.multiline = multiline;
        }

        public void setPlaceholder(String placeholder)
        {
            this.placeholder = placeholder;
        }

        public void setType(String type)
        {
            this.type = type;
        }
    }

    public static class ListBox extends FormField implements Serializable
    {

        private String[] choices;


        public String[] getChoices()
        {
            return choices;
        }
    }

    /**
     * Radio option that belongs to a named group and has its own checked flag.
     */
    public static class RadioBox extends FormField implements Serializable
    {

        private boolean checked;

        private String radio_group_name;

        public RadioBox()
        {

        }

        public String getRadioGroupName()
        {
            return radio_group_name;
        }

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        /**
         * Copies placement, value, validation rule and group name. The checked flag is not taken
         * from the request, so it keeps its earlier value, false on a new object.
         */
        public void setFieldData(AddFieldRadioBoxRequest radioBoxField)
        {
            this.dimensions.setField(radioBoxField.getDimensions());
            setOrder(radioBoxField.getOrder());
            setPageNo(radioBoxField.getPageNo());
            setValue(radioBoxField.getValue());
            setValidationRule(radioBoxField.getValidationRule());
            setRadioGroupName(radioBoxField.getRadioGroupName());
        }

        public void setRadioGroupName(String radio_group_name)
        {
            this.radio_group_name = radio_group_name;
        }
    }

    /**
     * Adds processing details to FieldResponse. Only the process status has a setter here, so the
     * other four values are read-only through this class.
     */
    public static class SignatureField extends FieldResponse implements Serializable
    {

        private String process_status;

        private String processed_as;

        private String processed_by;

        private String processed_on;

        private String type;

        public String getProcessStatus()
        {
            return process_status;
        }

        public String getProcessedAs()
        {
            return processed_as;
        }

        public String getProcessedBy()
        {
            return processed_by;
        }

        public String getProcessedOn()
        {
            return processed_on;
        }

        public String getType()
        {
            return type;
        }

        public void setProcessStatus(String process_status)
        {
            this.process_status = process_status;
        }

    }

    /**
     * Signature kind that also carries display text, a subtype and a verification record from
     * VerificationResponse.
     */
    public static class VerificationSignatureField extends SignatureField implements Serializable
    {

        private String display;

        private String signature_sub_type;

        /**
         * Package-private, so code in this package can assign it directly as well as through
         * setVerification.
         */
        VerificationResponse.Verification verification;

        public String getDisplay()
        {
            // A null display is replaced and the replacement is stored, so the first call after
            // construction, or after setDisplay(null), changes the field; callers never receive
            // null from this getter.
            if (display == null)
            {
                display = "";
            }
            return display;
        }

        public String getSignatureSubType()
        {
            return signature_sub_type;
        }

        public VerificationResponse.Verification getVerification()
        {
            return verification;
        }

        public void setDisplay(String display)
        {
            this.display = display;
        }

        public void setSignature_sub_type(String signature_sub_type)
        {
            this.signature_sub_type = signature_sub_type;
        }

        public void setVerification(VerificationResponse.Verification verification)
        {
            this.verification = verification;
        }
    }

    /**
     * Common base for every field kind, carrying identity (name, renamed label, document ID),
     * ordering, page number and placement.
     */
    public static class FieldResponse implements Serializable
    {
        protected boolean isAnimated;

        /**
         * isActive and documentID are private, unlike most of the other fields, so subclasses
         * reach them only through their accessors.
         */
        private boolean isActive;

        protected boolean embedded;

        protected int display_order;

        protected String field_name;

        protected String field_renamed_as;

        protected int packageIndex;

        /**
         * setFieldData writes order; display_order and tab_order have getters but no setter in
         * this class.
         */
        protected int order;

        private String documentID;

        protected int page_no;

        protected int tab_order;

        /**
         * The constructor does not create this, so it stays null until setDimensions is called;
         * every setFieldData dereferences it straight away.
         */
        protected com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.GetDocumentFieldDimension dimensions;

        public FieldResponse()
        {
        }

        public GetDocumentFieldDimension getDimensions()
        {
            return dimensions;
        }

        public int getDisplayOrder()
        {
            return display_order;
        }

        public String getDocumentID()
        {
            return documentID;
        }

        public String getFieldName()
        {
            return field_name;
        }

        public String getFieldRenamedAs()
        {
            return field_renamed_as;
        }

        public int getOrder()
        {
            return order;
        }

        public int getPackageIndex()
        {
            return packageIndex;
        }

        public int getPageNo()
        {
            return page_no;
        }

        public int getTabOrder()
        {
            return tab_order;
        }

        public boolean isActive()
        {
            return isActive;
        }

        public boolean isAnimated()
        {
            return isAnimated;
        }

        public boolean isEmbedded()
        {
            return embedded;
        }

        public void setActive(boolean active)
        {
            isActive = active;
        }

        public void setAnimated(boolean animated)
        {
            isAnimated = animated;
        }

        public void setDimensions(GetDocumentFieldDimension dimensions)
        {
            this.dimensions = dimensions;
        }

        public void setDocumentID(String documentID)
        {
            this.documentID = documentID;
        }

        public void setEmbedded(boolean embedded)
        {
            this.embedded = embedded;
        }

        public void setFieldName(String fieldName)
        {
            field_name = fieldName;
        }

        public void setFieldRenamedAs(String fieldRenamedAs)
        {
            field_renamed_as = fieldRenamedAs;
        }

        public void setOrder(int order)
        {
            this.order = order;
        }

        public void setPackageIndex(int packageIndex)
        {
            this.packageIndex = packageIndex;
        }

        public void setPageNo(int pageNo)
        {
            page_no = pageNo;
        }

    }

    /**
     * Pairs the field's own Dimension with the Page it sits on. setFieldData fills only field, so
     * page keeps whatever value was set through setPage.
     */
    public static class GetDocumentFieldDimension implements Serializable
    {
        private Dimension field;
        private Page page;

        public GetDocumentFieldDimension()
        {

        }

        public Dimension getField()
        {
            return field;
        }

        public Page getPage()
        {
            return page;
        }

        public void setField(Dimension field)
        {
            this.field = field;
        }

        public void setPage(Page page)
        {
            this.page = page;
        }
    }

}
