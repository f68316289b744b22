package app.auth.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of the RAS code dialog: the host activity, the resend link and the two code inputs. Codes
 * are shown in dash-separated groups of three ("123-456") as they are typed.
 */
public abstract class BaseOtpDialog extends DialogFragment implements TextWatcher {

  protected Activity activity;
  protected TextView resendButton;
  protected EditText smsInput;
  protected EditText emailInput;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override public void afterTextChanged(Editable s) {
    String grouped = s.toString().replace("-", "").replaceAll("(.{3})(?=.)", "$1-");
    if (!grouped.equals(s.toString())) {
      s.replace(0, s.length(), grouped);
    }
  }
}
