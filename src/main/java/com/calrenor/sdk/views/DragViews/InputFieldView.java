/*
 * Shows one input field of a signing document as an EditText inside a draggable, scalable holder,
 * and keeps the field's value in step with the activity's field collections. setupInputField
 * styles the EditText and fills it from the stored value or a resolved default. It then calls
 * onDragStart for font, input type and length filter, and only after that attaches the text
 * watcher and touch handling. Each edit writes the text into the field response, and onDetach
 * copies that response into the page list, the per-document map and the viewer-page map; a
 * debounced runnable then lets a PendingViewer refresh its menu. Taps open a date or time picker
 * or focus the text, and createTextBoxRequest and buildUpdateRequest turn the current state into
 * server requests.
 */
package com.calrenor.sdk.views.DragViews;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.PackageStatus;
import com.calrenor.dialogs2.DatePickerFragment;
import com.calrenor.dialogs2.TimePickerFragment;
import com.calrenor.common.progress.ClickListener;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DateFormatUtils;
import com.calrenor.sdk.activities.BaseSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateInputFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.views.ScrollableDragContainer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own TextWatcher for edits, as the drag manager's ClickListener for taps (onTap), and
 * as the EditText's touch listener for scroll and tap handling.
 */
public class InputFieldView extends DragFieldView implements TextWatcher, ClickListener, View.OnTouchListener {

    /**
     * Created and added to the holder view in setupInputField, so it is null before setup runs.
     */
    private EditText fieldInput;
    /**
     * Page-level field list given through setCurrentPageFields; onDetach skips it while null, but
     * bindFieldResponse dereferences it.
     */
    private GetDocumentFieldsResponse pageFields;
    /**
     * Fixed at setup from the field response's multiline flag and read through isMultiline.
     */
    private boolean multiline;


    /**
     * Milliseconds between the last non-empty edit and the delayed runnable.
     */
    private long debounceDelay = 1000;
    /**
     * Set by afterTextChanged on each non-empty edit and read by delayedSave.
     */
    private long lastEditTime = 0;
    private Handler handler = new Handler();
    private Runnable delayedSave = new Runnable() {
        @Override
        public void run() {
            // Runs only when at least 500 ms have passed since the last edit: an edit at t=0 posts
            // the runnable for about t=1000, and 1000 > 0 + 1000 - 500 passes. onTextChanged
            // removes the pending runnable on every change, so normally only the post from the
            // latest edit runs.
            if (System.currentTimeMillis() > lastEditTime + debounceDelay - 500) {
                if (activity instanceof PendingViewer) {
                    ((PendingViewer) activity).checkConnectionForMenu();
                }
            }
        }
    };

    /**
     * Constructor for a field that already exists in the document; isNew is false, so
     * resolveDefaultValue applies its order and workflow rules.
     */
    public InputFieldView(
            BaseSigningActivity baseSigningActivity,
            DragScaleManager dragScaleManager,
            GetDocumentFieldsResponse.FieldResponse fieldResponse,
            Page margins,
            Bitmap pageBitmap
    ) {
        super(baseSigningActivity, dragScaleManager, fieldResponse, margins, pageBitmap);
        setupInputField(false);
    }

    private void setupInputField(boolean isNew) {
        fieldInput = new EditText(activity);
        fieldInput.setId(new Integer(89));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        fieldInput.setLayoutParams(rlp);
        // Single-line fields centre text vertically; the multiline branch switches to START so
        // text begins at the top.
        fieldInput.setGravity(Gravity.CENTER_VERTICAL);

        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).isMultiline()) {
            fieldInput.setSingleLine(false);
            // With no enter action, the Enter key inserts a line break instead of acting as Done.
            fieldInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            fieldInput.setVerticalScrollBarEnabled(true);
            fieldInput.setGravity(Gravity.START);
            multiline = true;
        } else {
            fieldInput.setMaxLines(1);
            fieldInput.setSingleLine(true);
            // Done closes input on Enter, and horizontal scrolling lets long text scroll instead
            // of wrapping.
            fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            fieldInput.setHorizontallyScrolling(true);

        }

        fieldInput.setPadding(10, 0, 10, 0);

        //disable background
        fieldInput.setBackgroundColor(Color.TRANSPARENT);
        // A non-empty colour string goes to Color.parseColor, which throws on a string it cannot
        // parse; null or empty falls back to black.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getColor() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getColor().isEmpty())
            fieldInput.setTextColor(Color.parseColor(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getColor()));
        else {
            fieldInput.setTextColor(Color.BLACK);
        }

        // A DATE, DATETIME or TIME field with a stored value shows it through DateFormatUtils,
        // which gets the field's format and the canonical pattern that the helpers below store
        // values in.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty())
            fieldInput.append(DateFormatUtils.formatDate(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue(), ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat(), "yyyy-MM-dd"));
        else if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME") && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty())
            fieldInput.append(DateFormatUtils.formatDateTime(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue(), ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat(), "yyyy-MM-dd HH:mm:ss"));
        else if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty())
            fieldInput.append(DateFormatUtils.formatTime(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue(), "HH:mm:ss", ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat()));
        else {
            // Any other case, including date-like fields with no stored value, starts from the
            // stored value cut to maxLength. resolveDefaultValue fills it when it is empty and,
            // for date-like types, also stores the canonical current date or time.
            String tempValue = resolveDefaultValue(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType(), ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getType(), getInputFieldTrimmedText().toString(), isNew);

            // Defaults from the profile or clock can be longer than maxLength, so they are clipped
            // again: "abcdefgh" with maxLength 5 becomes "abcde".
            if (tempValue != null && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength() > 0 && tempValue.length() > ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength())
                tempValue = tempValue.substring(0, ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());

            fieldInput.append(tempValue);


            // Puts the caret at the start so the beginning of a long value is visible in a narrow
            // box; a failure is only printed.
            try {
                fieldInput.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For plain types the response takes the shown, defaulted and clipped text. Date-like
            // types keep the canonical value the helpers stored, because the shown text is in the
            // field's own format.
            if (!((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME"))
                ((GetDocumentFieldsResponse.InputField) fieldResponse).setValue(fieldInput.getText().toString());
        }

        if (activity.getStatus() == PackageStatus.DRAFT || (activity.getStatus() == PackageStatus.PENDING) && (activity.getCurrentOrder() == getFieldResponse().getOrder())) {
            fieldInput.setHint(getPlaceHolder());
        }

        // Must run before the TextWatcher is attached below. onDragStart can call setText for
        // DATE fields, and that must not trigger afterTextChanged or onDetach during setup.
        onDragStart();

        getHolderView().addView(fieldInput);
        fieldInput.addTextChangedListener(this);

        // Inactive fields do not react to long presses, so no text selection starts on them.
        if (!isActive()) {
            fieldInput.setLongClickable(false);
        }

        // The drag manager reports taps on the holder through ClickListener, which lands in onTap.
        getDragScaleManager().setClickListener(this);

        // onStyleUpdated re-registers this same listener.
        getFieldInput().setOnTouchListener(this);



        // Draft embedded fields get a fixed limit of 1000 characters whatever maxLength says.
        // Other fields are limited to maxLength only when it is positive; 0 installs no filter.
        // This replaces the filter set earlier by onDragStart.
        if (activity.getStatus() == PackageStatus.DRAFT && getFieldResponse().isEmbedded()) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(1000);
            fieldInput.setFilters(filters);
        } else if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength() > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());
            fieldInput.setFilters(filters);
        }

    }

    /**
     * Uses a new Paint with default size and typeface, not the EditText's, so the width only
     * approximates the drawn text.
     */
    private int measureTextWidth(String text) {
        Paint paint = new Paint();
        return (int) paint.measureText(text);
    }


    /**
     * Reports overflow when line count times line height exceeds the box height, or when the
     * measured text width exceeds the view width. For example, 4 lines of 20 px give 80 > 60 for a
     * 60 px box; onTouch uses this on MOVE.
     */
    private boolean isTextOverflowing() {
        int boxHeight = fieldInput.getHeight();

        int textWidth = measureTextWidth(fieldInput.getText().toString());
        int textHeight = fieldInput.getLineCount() * fieldInput.getLineHeight();

        int viewWidth = fieldInput.getWidth();

        return textHeight > boxHeight || textWidth > viewWidth;
    }

    /**
     * Any picker already shown under the same tag is removed first, and the transaction goes on
     * the back stack so Back dismisses it. The picker gets the EditText, this view and the field
     * format so it can write its result.
     */
    private void showDatePicker() {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        DialogFragment newFragment = new DatePickerFragment(getFieldInput(), this, ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());
        Fragment prev = activity.getFragmentManager().findFragmentByTag(DatePickerFragment.class.getCanonicalName());
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        newFragment.show(ft, DatePickerFragment.class.getCanonicalName());
    }

    /**
     * Same replace-and-show sequence as the date picker, with a time-only TimePickerFragment reset
     * to the field's format.
     */
    private void showTimePicker() {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTargetInput(getFieldInput());
        timePickerFragment.setTimeOnly(true);
        timePickerFragment.reset(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());
        timePickerFragment.setDragField(this);
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TimePickerFragment.class.getCanonicalName());
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        timePickerFragment.show(ft, TimePickerFragment.class.getCanonicalName());
    }

    /**
     * Lower-case m is turned into M because SimpleDateFormat reads m as minutes: "dd/mm/yyyy"
     * becomes "dd/MM/yyyy". Returns today in that display form and stores today as yyyy-MM-dd in
     * the field response.
     */
    private String getDateAndSetInRequest() {
        String dateFormat = ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat().replace('m', 'M');

        SimpleDateFormat currentDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

        String date = currentDateFormat.format(new Date());

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ((GetDocumentFieldsResponse.InputField) getFieldResponse()).setValue(s.format(new Date()));
        return date;
    }

    /**
     * Zero-pads each part (hour 9, minute 5, second 7 give "09:05:07") and joins it to today's
     * yyyy-MM-dd. The field response stores that canonical string; the returned string is its
     * DateFormatUtils rendering in the field's format.
     */
    private String getDateTimeAndSetInRequest() {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        Calendar cMin = Calendar.getInstance(Locale.ENGLISH);
        int min = cMin.get(Calendar.MINUTE);

        Calendar cSec = Calendar.getInstance(Locale.ENGLISH);
        int sec = cSec.get(Calendar.SECOND);

        String time = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (min < 10 ? ("0" + min) : ("" + min)) + ":" + (sec < 10 ? ("0" + sec) : ("" + sec));

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String dateTime = s.format(new Date()) + " " + time;

        String res = DateFormatUtils.formatDateTime(dateTime, ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat(), "yyyy-MM-dd HH:mm:ss");

        ((GetDocumentFieldsResponse.InputField) getFieldResponse()).setValue(dateTime);

        return res;
    }

    /**
     * Stored value cut to maxLength for display: maxLength 0 returns any non-null value whole,
     * "abcdef" with maxLength 4 gives "abcd", and null or empty gives "".
     */
    private CharSequence getInputFieldTrimmedText() {

        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength() == 0 && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null) {
            return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue();
        } else if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty()) {
            if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().length() > ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength()) {
                return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().substring(0, ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());
            } else {
                return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue();
            }
        } else {
            return "";
        }

    }

    private String getPlaceHolder() {
        return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getPlaceholder();
    }

    /**
     * Same padding as the date-time helper; the response stores "HH:mm:ss" and the returned text
     * is rendered in the field's format.
     */
    private String getTimeAndSetInRequest() {
        Calendar c = Calendar.getInstance(Locale.ENGLISH);
        int hour = c.get(Calendar.HOUR_OF_DAY);

        Calendar cMin = Calendar.getInstance(Locale.ENGLISH);
        int min = cMin.get(Calendar.MINUTE);

        Calendar cSec = Calendar.getInstance(Locale.ENGLISH);
        int sec = cSec.get(Calendar.SECOND);

        String time = (hour < 10 ? ("0" + hour) : ("" + hour)) + ":" + (min < 10 ? ("0" + min) : ("" + min)) + ":" + (sec < 10 ? ("0" + sec) : ("" + sec));

        String res = DateFormatUtils.formatTime(time, "HH:mm:ss", ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());

        ((GetDocumentFieldsResponse.InputField) getFieldResponse()).setValue(time);

        return res;
    }

    /**
     * Called after every text change. It writes this field response into each collection by
     * replacing the matching element at its own index, so list order and the other fields stay as
     * they were.
     */
    @Override
    public void onDetach() {
        int fieldInputIndex = -1;

        // The page list is matched by field name only, ignoring case.
        if (pageFields != null) {
            for (int i = 0; i < pageFields.getInputFields().size(); i++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(pageFields.getInputFields().get(i).getFieldName())) {
                    fieldInputIndex = i;
                    break;
                }
            }
        }

        if (fieldInputIndex >= 0) {
            pageFields.getInputFields().remove(fieldInputIndex);
            pageFields.getInputFields().add(fieldInputIndex, (GetDocumentFieldsResponse.InputField) fieldResponse);
            // The updated page list is put back in the viewer-page map under the field's package
            // index.
            activity.getViewerPages().put(fieldResponse.getPackageIndex(), pageFields);
        }

        int fieldIndex = 0;
        // In the per-document list a match needs both the field name and the document id.
        GetDocumentFieldsResponse fieldsResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        if (fieldsResponse != null && !fieldsResponse.getInputFields().isEmpty()) {
            for (int i = 0; i < fieldsResponse.getInputFields().size(); i++) {
                if (fieldsResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) && fieldsResponse.getInputFields().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    fieldIndex = i;
                    break;
                }
            }
        }

        // Swaps this response in at fieldIndex with remove and add, keeping the list length
        // unchanged.
        if (!activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInputFields().isEmpty()) {
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInputFields().remove(fieldIndex);
            activity.getFieldsByDocument().get(fieldResponse.getDocumentID()).getInputFields().add(fieldIndex, (GetDocumentFieldsResponse.InputField) fieldResponse);
        }

        int localFieldIndex = 0;
        // There is no break here, so every entry with this name and document id is replaced.
        GetDocumentFieldsResponse localFields = activity.getViewerPages().get(getFieldResponse().getPackageIndex());

        for (int i = 0; i < localFields.getInputFields().size(); i++) {
            if (localFields.getInputFields().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) && localFields.getInputFields().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                localFieldIndex = i;
                localFields.getInputFields().remove(localFieldIndex);
                localFields.getInputFields().add(localFieldIndex, (GetDocumentFieldsResponse.InputField) getFieldResponse());
            }
        }

        // For a non-embedded DATE field in a DraftViewer, the field's format is handed to
        // setPendingValue.
        if (activity instanceof DraftViewer && !getFieldResponse().isEmbedded() && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE")) {
            ((DraftViewer) activity).setPendingValue(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());
        }
    }

    /**
     * Picks the text for an empty field. Signed packages never get defaults, and non-empty values
     * are kept. Drafts also keep the value when the order is absent, the field is new or the
     * workflow is INDIVIDUAL; other viewers keep it unless the field's order is the current one.
     * Otherwise the type chooses the default.
     */
    public String resolveDefaultValue(String formatType, String type, String value, boolean isNewField) {
        // In a signed package the value is only passed through, with null turned into "".
        if (activity.getStatus() == PackageStatus.SIGNED) {
            if (value != null)
                return value;
            else
                return "";
        }

        if (value != null && !value.isEmpty())
            return value;

        // if it is draft viewer
        if (activity instanceof DraftViewer) {
            activity.getWorkflowDetails().getUsers();

            // In a draft, an empty field whose order the activity does not contain stays empty.
            if (value.isEmpty() && !activity.containsOrder(fieldResponse.getOrder())) {
                return value;

            }

            // Fields just placed in a draft stay empty.
            if (isNewField)
                return value;

            if (activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
                return value;
            }
        } else {
            // only fields of the current order get a default value

            if (value.isEmpty() && fieldResponse.getOrder() != activity.getCurrentOrder()) {
                return value;
            }
        }

        // A null type becomes "", which matches no branch below and so yields "".
        if (type == null) {
            type = "";
        }

        String val = "";

        // NAME, COMPANY, JOBTITLE and EMAIL read the saved user profile. DATE, TIME and DATETIME
        // use the clock and also store the canonical value in the field response as a side effect;
        // any other type yields "".
        if (type.equalsIgnoreCase("NAME")) {
            val = AppPreferences.getUserProfile(activity).getGeneral().getUserName();
        } else if (type.equalsIgnoreCase("COMPANY")) {
            val = AppPreferences.getUserProfile(activity).getGeneral().getCompanyName();
        } else if (type.equalsIgnoreCase("JOBTITLE")) {
            val = AppPreferences.getUserProfile(activity).getGeneral().getJobTitle();
        } else if (type.equalsIgnoreCase("EMAIL")) {
            val = AppPreferences.getUserProfile(activity).getGeneral().getUserEmail();
        } else if (type.equalsIgnoreCase("DATE")) {
            val = getDateAndSetInRequest();
        } else if (type.equalsIgnoreCase("TIME")) {
            val = getTimeAndSetInRequest();
        } else if (type.equalsIgnoreCase("DATETIME")) {
            val = getDateTimeAndSetInRequest();
        }
        return val;
    }

    public boolean isMultiline() {
        return multiline;
    }

    /**
     * The order comes from the DraftViewer's selected user, so the cast requires the activity to
     * be a DraftViewer.
     */
    public AddFieldTextBoxRequest createTextBoxRequest(int pageNo) {
        AddFieldTextBoxRequest request = new AddFieldTextBoxRequest();
        request.setOrder(((DraftViewer) activity).getSelectedUser().getOrder());
        request.setPageNo(pageNo);
        request.setFieldType(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getField_type());
        request.setDimensions(toDimension());
        request.setType(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getType());
        request.setMaxLength(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());
        request.setValue(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue());

        if (activity instanceof PendingViewer) {
            request.setValue(resolveDefaultValue(request.getFieldType(), request.getType(), request.getValue(), false));
        }

        request.setFont(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFont());
        request.setPlaceholder(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getPlaceholder());
        request.setValidationRule(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValidationRule());
        request.setFormat(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());
        request.setMultiline(((GetDocumentFieldsResponse.InputField) getFieldResponse()).isMultiline());
        return request;
    }

    /**
     * The value is the text on screen. The Dimension's width and height take the tempRotation and
     * scale arguments exactly as passed.
     */
    @Override
    public UpdateInputFieldRequest buildUpdateRequest(
            int pageNo,
            int x,
            int y,
            float tempRotation,
            float scale
    ) {
        UpdateInputFieldRequest request = new UpdateInputFieldRequest();
        Dimension dimension = getFieldResponse().getDimensions().getField();
        dimension.setX(x);
        dimension.setY(y);
        dimension.setWidth(tempRotation);
        dimension.setHeight(scale);

        request.setFieldName(getFieldResponse().getFieldName());
        request.setPageNo(pageNo);
        request.setDimensions(dimension);
        request.setMaxLength(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());
        request.setValue(getFieldInput().getText().toString());
        request.setValidationRule(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValidationRule());
        request.setPlaceholder(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getPlaceholder());

        // Field type is NUMBER only for a NUMBER format type (any case) and TEXT for everything
        // else.
        request.setFieldType((((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().toUpperCase().equalsIgnoreCase("NUMBER") ? "NUMBER" : "TEXT"));
        request.setType(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getType());

        // For DATE the shown text is in the field's display format, so a non-empty field sends the
        // stored canonical value instead; an empty field sends the empty shown text.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE")) {
            request.setType("DATE");
            request.setFieldType("TEXT");
            request.setFormat(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());
            if (!getFieldInput().getText().toString().isEmpty()) {
                request.setValue(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue());
            }
        }
        return request;
    }

    /**
     * Acts only on active fields. In a DraftViewer it first stops the drag of the previously
     * active field and makes this one active.
     */
    @Override
    public void onTap(View view) {
        if (isActive()) {
            if (activity instanceof DraftViewer) {
                ((DraftViewer) activity).onDragStopped(((DraftViewer) activity).getActiveField());
                ((DraftViewer) activity).setActiveField(this);
            }

            boolean showPicker = false;
            if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType() != null) {
                // The string switch is case-sensitive, so only exact upper-case DATE, TIME or
                // DATETIME open a picker; DATETIME opens the date picker.
                switch (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType()) {
                    case "DATE":
                        showDatePicker();
                        showPicker = true;
                        break;
                    case "TIME":
                        showTimePicker();
                        showPicker = true;
                        break;
                    case "DATETIME":
                        showDatePicker();
                        showPicker = true;
                        break;
                }
            }
            // Other types take focus, and BitmapUtils.hideKeyboard is then called with the
            // activity.
            if (!showPicker) {
                fieldInput.requestFocus();
                BitmapUtils.hideKeyboard(activity);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Stores the text again for plain types and syncs all collections through onDetach on every
     * change, deletions included. Only non-empty text reschedules the delayed runnable; clearing
     * the field leaves none, since onTextChanged has already removed it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (fieldResponse != null) {
            if (!((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME"))
                ((GetDocumentFieldsResponse.InputField) fieldResponse).setValue(s.toString());
        }

        onDetach();

        if (s.length() > 0) {
            lastEditTime = System.currentTimeMillis();
            handler.postDelayed(delayedSave, debounceDelay);
        }
    }

    /**
     * Adds the response to its document's field list and to the page list and puts both back into
     * their maps. It needs an existing entry for the document id and a page list set through
     * setCurrentPageFields.
     */
    @Override
    public void bindFieldResponse(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        GetDocumentFieldsResponse documentFields = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());
        documentFields.getInputFields().add((GetDocumentFieldsResponse.InputField) fieldResponse);

        activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), documentFields);

        pageFields.getInputFields().add((GetDocumentFieldsResponse.InputField) fieldResponse);
        activity.getViewerPages().put(fieldResponse.getPackageIndex(), pageFields);
    }

    /**
     * Removes this field's entries: from the per-document list, matched by order and name, and
     * from the viewer-page list, matched by document id and name. Neither loop breaks, so the last
     * matching index is the one removed.
     */
    @Override
    public void onResize() {
        GetDocumentFieldsResponse initFieldResponse = activity.getFieldsByDocument().get(fieldResponse.getDocumentID());

        if (null != initFieldResponse && !initFieldResponse.getInputFields().isEmpty()) {
            int index = 0;
            for (int i = 0; i < initFieldResponse.getInputFields().size(); i++) {

                if (initFieldResponse.getInputFields().get(i).getOrder() == fieldResponse.getOrder() && initFieldResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()))
                    index = i;
            }
            initFieldResponse.getInputFields().remove(index);
            activity.getFieldsByDocument().put(fieldResponse.getDocumentID(), initFieldResponse);

        }

        GetDocumentFieldsResponse localFieldResponse = activity.getViewerPages().get(fieldResponse.getPackageIndex());

        if (null != localFieldResponse && !localFieldResponse.getInputFields().isEmpty()) {
            int index = 0;
            for (int i = 0; i < localFieldResponse.getInputFields().size(); i++) {
                if (localFieldResponse.getInputFields().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) && localFieldResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()))
                    index = i;
            }

            localFieldResponse.getInputFields().remove(index);
            activity.getViewerPages().put(fieldResponse.getPackageIndex(), localFieldResponse);
        }
    }

    /**
     * When the EditText exists, registers this view again as its touch listener after a style
     * update.
     */
    @Override
    public void onStyleUpdated() {
        if (getFieldInput() != null) {
            getFieldInput().setOnTouchListener(this);
        }

    }

    @Override
    public void onRelease() {
        // Non-embedded fields hide their handles on release and show them again in onDragEnd.
        // Embedded fields only restyle.
        if (!getFieldResponse().isEmbedded()) {
            getDragScaleManager().hideHandles();
        } else {
            updateSelectionStyle();
        }
    }

    public EditText getFieldInput() {
        return fieldInput;
    }

    /**
     * Also runs once during setup, before the text watcher is attached. It sets the size, font,
     * hint, input type and required marker from the field response.
     */
    @Override
    public void onDragStart() {
        // Installs a maxLength filter unless the field is an embedded field in a draft;
        // setupInputField sets the final filter afterwards.
        if (activity.getStatus() != PackageStatus.DRAFT
                || !getFieldResponse().isEmbedded()
        ) {
            if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength() > 0) {
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());
                fieldInput.setFilters(filters);
            }
        }
        // Turns the font's embedded size from page units into bitmap pixels using the ratio of
        // bitmap width to page width. The next line divides by screen density to get dip, so 24 px
        // at density 2 becomes 12 dip.
        float downX = (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFont().getEmbedded_size() / fieldResponse.getDimensions().getPage().getWidth()) * pageBitmap.getWidth();
        fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (downX / getResources().getDisplayMetrics().density));
        String value = ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFont().getName();
        if (value != null) {
            String fontName;
            // Courier maps to courier.ttf and every other name to Helvetica.ttf from the app
            // assets; a null font name keeps the default typeface.
            if (value.equalsIgnoreCase("Courier")) {
                fontName = "courier.ttf";
            } else if (value.equalsIgnoreCase("Helvetica")) {
                fontName = "Helvetica.ttf";
            } else {
                fontName = "Helvetica.ttf";
            }

            Typeface font = Typeface.createFromAsset(activity.getResources().getAssets(), fontName);
            fieldInput.setTypeface(font);

        }
        fieldInput.setHint(getPlaceHolder());

        // The string switch is case-sensitive and chooses the keyboard; unknown types get plain
        // text, with the multi-line flag when the field is multiline.
        switch (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType()) {
            case "EMAIL":
                fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "NUMBER":
                fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "DATE":
                // Re-renders a stored DATE value with the same m to M change that
                // getDateAndSetInRequest makes.
                if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty())
                    fieldInput.setText(DateFormatUtils.formatDate(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue(), ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat().replace('m', 'M'), "yyyy-MM-dd"));
                // Date-like fields are not focusable, so no keyboard opens; their value comes from
                // the pickers opened in onTap.
                fieldInput.setFocusable(false);
                break;
            case "TIME":
                fieldInput.setFocusable(false);
                break;
            case "DATETIME":
                fieldInput.setFocusable(false);
                break;
            default:
                if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).isMultiline())
                    fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                else {
                    fieldInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
        }
        // A validation rule of "mandatory" in any case shows the required marker; null or any
        // other rule hides it.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValidationRule() != null && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
            showRequiredMarker();
        } else {
            hideRequiredMarker();
        }
    }

    /**
     * Runs before afterTextChanged. For plain types it stores the text, marks the field animated
     * and flags the form as edited. It always cancels the pending delayed runnable so
     * afterTextChanged can schedule a fresh one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fieldResponse != null) {
            if (!((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME")) {
                ((GetDocumentFieldsResponse.InputField) fieldResponse).setValue(s.toString());
                ((GetDocumentFieldsResponse.InputField) fieldResponse).setAnimated(true);
                activity.setFormFieldEdited(true);
            }
        }
        handler.removeCallbacks(delayedSave);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Multi-touch events go straight to super.onTouchEvent without touching the parent's
        // interception.
        if (event.getPointerCount() == 1) {
            // Stops the parent from intercepting the gesture, so a drag inside the field is not
            // taken over as a page scroll.
            parentView.requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                // Outside drafts, the container stops scrolling while a finger is down on the
                // field.
                case MotionEvent.ACTION_DOWN: {
                    // when touched view, disable scrolling of parent scroll view

                    if (activity.getStatus() != PackageStatus.DRAFT) {
                        ((ScrollableDragContainer) parentView).setScrolling(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    if (activity.getStatus() != PackageStatus.DRAFT) {
                        ((ScrollableDragContainer) parentView).setScrolling(true);
                    }

                    // re-enable scrolling of parent
                    parentView.requestDisallowInterceptTouchEvent(false);

                    // Inactive fields consume the release and never tap.
                    if (!isActive()) {
                        return true;
                    } else {
                        // Press duration decides taps: down at 1000 ms and up at 1150 ms gives 150
                        // < 200 and calls onTap; longer presses only reach super.onTouchEvent.
                        long d = event.getEventTime() - event.getDownTime();
                        if (d < 200) {
                            onTap(view);
                            return super.onTouchEvent(event);
                        } else {
                            return super.onTouchEvent(event);
                        }
                    }
                }
                // Outside drafts, container scrolling stays off while the text overflows, so the
                // move scrolls inside the field; otherwise scrolling is turned back on.
                case MotionEvent.ACTION_MOVE: {
                    if (activity.getStatus() != PackageStatus.DRAFT) {

                        if (isTextOverflowing()) {
                            ((ScrollableDragContainer) parentView).setScrolling(false);
                        } else {
                            ((ScrollableDragContainer) parentView).setScrolling(true);
                        }
                    }

                    return super.onTouchEvent(event);
                }

                default: {
                    return super.onTouchEvent(event);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the page field list that onDetach updates and bindFieldResponse appends to.
     */
    @Override
    public void setCurrentPageFields(GetDocumentFieldsResponse currentPageFields) {
        this.pageFields = currentPageFields;
    }

    /**
     * Pairs with onRelease: non-embedded fields show their handles again, while embedded ones
     * switch to the order style instead of the selection style applied on release.
     */
    @Override
    public void onDragEnd() {
        if (!getFieldResponse().isEmbedded()) {
            getDragScaleManager().showHandles();
        } else {
            updateOrderStyle();
        }
    }

    /**
     * Constructor for a newly placed field with no margins. isNew is true, so in a draft the value
     * stays empty, and a "mandatory" validation rule shows the required marker.
     */
    public InputFieldView(
            BaseSigningActivity baseSigningActivity,
            DragScaleManager dragScaleManager,
            GetDocumentFieldsResponse.FieldResponse fieldResponse,
            Bitmap pageBitmap
    ) {
        super(baseSigningActivity, dragScaleManager, fieldResponse, pageBitmap);
        setupInputField(true);
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
            showRequiredMarker();
        }
    }
}
