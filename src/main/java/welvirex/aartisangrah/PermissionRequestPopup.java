/*
 * Shows a modal popup that explains a runtime permission request before the system request is
 * made, and picks its text from a request code. The constructors store the code and context.
 * onCreate inflates the layout, strips the title, sizes the window to its content and then wires
 * the views. Proceed dismisses the popup and hands the request to Utilities: the phone code goes
 * through the activity and the storage code goes through the fragment. No dismisses the popup and
 * records a true request status for that permission in AppPreferences.
 */
package welvirex.aartisangrah;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class PermissionRequestPopup extends Dialog implements View.OnClickListener {

    private final String TAG = "PermissionRequestPopup";
    Button permissionRequestProceedButton, permissionRequestNoButton;
    TextView permissionRequestInfo;
    View permissionRequest;
    /**
     * Set only by the activity constructor; the phone-permission branch of onClick passes it to
     * Utilities.
     */
    private Activity act;
    int permissionReqCode;
    /**
     * Set by both constructors; onCreate uses it for inflation and the No button uses it for
     * AppPreferences.
     */
    private Context ctx;
    /**
     * Set only by the fragment constructor; the storage-permission branch of onClick passes it to
     * Utilities.
     */
    Fragment parentFragment;

    public PermissionRequestPopup(@NonNull Activity _act, int permissionRequestCode) {
        super(_act);
        act = _act;
        ctx = _act;
        permissionReqCode = permissionRequestCode;
    }

    public PermissionRequestPopup(@NonNull Fragment fragment,int permissionRequestCode) {
        super(fragment.getContext());
        parentFragment = fragment;
        ctx = fragment.getContext();
        permissionReqCode = permissionRequestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            permissionRequest = inflater.inflate(R.layout.permission_request_popup, null);
            Window window = this.getWindow();
            // requestFeature has to come before setContentView, because the window throws if a
            // feature is requested after content is added, so the title is dropped first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Neither an outside touch nor the back key dismisses the popup, so it closes only
            // through one of its two buttons.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            this.setContentView(permissionRequest);
            // Copies the current window attributes and overrides only width and height, so the
            // popup wraps its content instead of taking the dialog's default width.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(layoutParams);
            initializeViews();
        } catch (Exception pE) {
            Log.e(TAG, "onCreate(): " + pE.toString(), pE);
        }
    }

    private void initializeViews() {
        try {
            permissionRequestInfo = permissionRequest.findViewById(R.id.permissionRequestInfo);
            permissionRequestProceedButton = permissionRequest.findViewById(R.id.permissionRequestProceedButton);
            permissionRequestNoButton = permissionRequest.findViewById(R.id.permissionRequestNoButton);
            // Clearing the transformation method keeps the button labels as written instead of any
            // all-caps styling from the theme.
            permissionRequestProceedButton.setTransformationMethod(null);
            permissionRequestNoButton.setTransformationMethod(null);
            permissionRequestProceedButton.setOnClickListener(this);
            permissionRequestNoButton.setOnClickListener(this);
            // A request code other than the two known ones leaves the layout's default info text
            // in place.
            if (permissionReqCode == Constants.REQUEST_CODE_FOR_PHONE_PERMISSION)
                permissionRequestInfo.setText(R.string.phone_permission_request_text);
            else if (permissionReqCode == Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION)
                permissionRequestInfo.setText(R.string.storage_permission_request_text);
        } catch (Exception pE) {
            Log.e(TAG, "initializeViews(): " + pE.toString(), pE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.permissionRequestProceedButton:
                    // The popup is dismissed before the system request starts, so it is already
                    // gone whatever the user answers.
                    dismiss();
                    if (permissionReqCode == Constants.REQUEST_CODE_FOR_PHONE_PERMISSION)
                        Utilities.startPermissionRequestProcess(act, Manifest.permission.READ_PHONE_STATE,permissionReqCode);
                    else if (permissionReqCode == Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION)
                        Utilities.startPermissionRequestProcessFromFragment(parentFragment,Manifest.permission.WRITE_EXTERNAL_STORAGE,permissionReqCode);
                    break;
                case R.id.permissionRequestNoButton:
                    dismiss();
                    // A fresh AppPreferences on ctx records that the user declined; the permission
                    // itself is never requested on this path.
                    AppPreferences appPreferences = new AppPreferences(ctx);
                    if (permissionReqCode == Constants.REQUEST_CODE_FOR_PHONE_PERMISSION)
                        appPreferences.savePhonePermissionRequestStatus(true);
                    else if (permissionReqCode == Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION)
                        appPreferences.saveStoragePermissionRequestStatus(true);
                    break;
            }
        }catch (Exception pE){
            Log.e(TAG,"onClick(): "+pE.toString(),pE);
        }
    }
}
