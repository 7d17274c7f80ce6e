/*
 * Account and settings screen. It shows either a login form or a logged-in panel, and its buttons
 * switch the background, pick a font size, open the about page, wipe stored data and check for an
 * app update. Login sends an API "Register" request with the device id, the account name and a
 * typed code. On success it stores the account in the static Constants fields that setUserInfo
 * reads. Background and font changes update both the Constants value and mPreferences, and all
 * seven buttons are handled by the one onClick switch.
 */
package net.quanotec.app.etest.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.etest.AboutActivity;
import net.quanotec.app.etest.BaseActivity;
import net.quanotec.app.etest.R;
import net.quanotec.app.etest.api.API;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Account;
import net.quanotec.utils.exception.HttpException;

public class Fragment3 extends BaseFragment implements View.OnClickListener {

    private TextView mTextView;
    private Button mButton1;
    private Button mButton2;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton9;
    private Button mButton10;
    private EditText mEditText2;
    /**
     * Holds the account label set by setUserInfo. check() tests its text as the name, but login
     * sends Constants.ACC_NAME instead.
     */
    private TextView mEditText1;
    private RelativeLayout mRelativeLayout1;
    private RelativeLayout mRelativeLayout2;
    private RadioGroup mRadioGroup;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment3_main, null);
        mRelativeLayout1 = (RelativeLayout) mView.findViewById(R.id.login);
        mRelativeLayout2 = (RelativeLayout) mView.findViewById(R.id.logined);
        mButton1 = (Button) mView.findViewById(R.id.btn1_login);
        mButton2 = (Button) mView.findViewById(R.id.btn2_login);
        mButton5 = (Button) mView.findViewById(R.id.btn1_frg3);
        mButton6 = (Button) mView.findViewById(R.id.btn2_frg3);
        mButton7 = (Button) mView.findViewById(R.id.btn3_frg3);
        mButton9 = (Button) mView.findViewById(R.id.btn5_frg3);
        mButton10 = (Button) mView.findViewById(R.id.btn6_frg3);
        mEditText1 = (TextView) mView.findViewById(R.id.et1_login);
        mEditText2 = (EditText) mView.findViewById(R.id.et2_login);
        mTextView = (TextView) mView.findViewById(R.id.tv1_logined);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton5.setOnClickListener(this);
        mButton6.setOnClickListener(this);
        mButton7.setOnClickListener(this);
        mButton9.setOnClickListener(this);
        mButton10.setOnClickListener(this);
        mButton5.setText(Constants.BACKGROUND ? getString(R.string.tv1_frg3_2)
                : getString(R.string.tv1_frg3_1));
        // With no account name yet, the host activity loads the user info and the callback then
        // fills the view; the host must be a BaseActivity or the cast throws. Otherwise the stored
        // info is shown at once.
        if (TextUtils.isEmpty(Constants.ACC_NAME)) {
            ((BaseActivity) getActivity()).getUserInfo(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    setUserInfo();
                    return false;
                }
            });
        } else {
            setUserInfo();
        }
    }

    private void setUserInfo() {
        // Purview 9 shows the logged-in panel with the name in mTextView; any other value shows
        // the login form with the name in mEditText1.
        if (Constants.ACC_PURVIEW == 9) {
            mRelativeLayout1.setVisibility(View.GONE);
            mRelativeLayout2.setVisibility(View.VISIBLE);
            mTextView.setText(getString(R.string.my_account_number)
                    + Constants.ACC_NAME);
        } else {
            mRelativeLayout1.setVisibility(View.VISIBLE);
            mRelativeLayout2.setVisibility(View.GONE);
            mEditText1.setText(getString(R.string.my_account_number)
                    + Constants.ACC_NAME);
        }
    }

    private void setFont() {
        View view = View.inflate(mContext, R.layout.font, null);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_font);
        // Maps the current size to a radio row: 25 goes to row 0, 20 to row 1 and any other value
        // to row 2, so a stored 18.0F selects the third row.
        int index = Constants.FONT.FONT_SIZE == 25.0F ? 0
                : (Constants.FONT.FONT_SIZE == 20.0F ? 1 : 2);
        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(index);
        radioButton.setChecked(true);
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.font_prompt))
                .setView(view)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // If no row is checked, temp stays 0 and the size becomes 25.0F.
                                int temp = 0;
                                for (int i = 0; i < mRadioGroup
                                        .getChildCount(); i++) {
                                    RadioButton radio = (RadioButton) mRadioGroup
                                            .getChildAt(i);
                                    if (radio.isChecked()) {
                                        temp = i;
                                    }
                                }
                                // Reverses the mapping above: row 1 gives 20.0F, and row 2 or any
                                // later row gives 15.0F.
                                Constants.FONT.FONT_SIZE = (temp == 0 ? 25.0F
                                        : (temp == 1 ? 20.0F
                                                : 15.0F));
                                // Saved under "fontSize". Cancel leaves both the constant and the
                                // preference unchanged.
                                mPreferences
                                        .edit()
                                        .putFloat("fontSize",
                                                Constants.FONT.FONT_SIZE)
                                        .commit();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    /***
     * 检查信息的完整性
     */
    private boolean check() {
        // Shows hint1 when the name text is empty, otherwise hint2 when the code is empty, and
        // returns true only when both hold text. Only the first missing field is reported.
        String name = mEditText1.getText().toString();
        String code = mEditText2.getText().toString();
        if (name == null || name.isEmpty()) {
            showText(getString(R.string.hint1));
        } else if (code == null || code.isEmpty()) {
            showText(getString(R.string.hint2));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it; if no app does, startActivity
     * throws ActivityNotFoundException.
     */
    private void openChrom(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Sends "Register" with the device id from getDeviceIMIE(), the name and the code, and decodes
     * the reply as an Account.
     */
    private void getUserData(final String username, final String code) {
        API<Account> account = new API<Account>() {

            public void success(Account t) {
                // The global account fields are set first, so later setUserInfo calls show the
                // logged-in panel when the purview is 9.
                Constants.ACC_ID = t.getId();
                Constants.ACC_PURVIEW = t.getPurview();
                Constants.ACC_NAME = t.getUsername();
                // The panel shows the username passed in, not the name returned in the Account.
                mTextView.setText(getString(R.string.my_account_number)
                        + username);
                mRelativeLayout1.setVisibility(View.GONE);
                mRelativeLayout2.setVisibility(View.VISIBLE);
                // Emptying both fields leaves no code behind on the hidden form.
                mEditText1.setText(null);
                mEditText2.setText(null);
            };

            // Both failure paths show the same register_faild message and leave the form as it
            // was: the HTTP error here and the unsuccessful reply reported through faild.
            @Override
            public void failure(HttpException error, String msg) {
                showText(mContext.getString(R.string.register_faild));
            }

            @Override
            public void faild(boolean success, String msg) {
                showText(mContext.getString(R.string.register_faild));
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("command", "Register");
        params.put("did", getDeviceIMIE());
        params.put("username", username);
        params.put("code", code);
        account.request("api", params, Account.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1_login:
                openChrom("http://store.example/item.htm?id=0");
                break;
            case R.id.btn2_login:
                if (check()) {
                    String code = mEditText2.getText().toString();
                    // The username sent is Constants.ACC_NAME, not the text in mEditText1; only
                    // the code is read from the form.
                    getUserData(Constants.ACC_NAME, code);
                }
                break;

            case R.id.btn1_frg3:
                // Flips the flag, then sets the background colour, the button label and the
                // "background" preference from the new value. darker_gray is used when the flag is
                // true.
                Constants.BACKGROUND = !Constants.BACKGROUND;
                setBackground(Constants.BACKGROUND ? android.R.color.darker_gray
                        : android.R.color.white);
                mButton5.setText(Constants.BACKGROUND ? getString(R.string.tv1_frg3_2)
                        : getString(R.string.tv1_frg3_1));
                mPreferences.edit()
                        .putBoolean("background", Constants.BACKGROUND)
                        .commit();
                break;
            case R.id.btn2_frg3:
                setFont();
                break;
            case R.id.btn3_frg3:
                Intent intent = new Intent(mContext, AboutActivity.class);
                intent.putExtra("page", 2);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn5_frg3:
                // Clears every key in mPreferences, including "fontSize" and "background" written
                // here, then empties the in-memory caches.
                mPreferences.edit().clear().commit();
                Constants.CACHES.CLEAR();
                showText(getString(R.string.clear_complete));
                break;
            case R.id.btn6_frg3:

                // Turns off the agent's automatic dialog so the listener decides what to show,
                // then forces a check whose result arrives in onUpdateReturned.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.forceUpdate(mContext);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus,
                            UpdateResponse updateInfo) {

                        // Status 0 shows the update dialog for the returned info, 1 shows
                        // update_promp, 3 shows net_not, and any other status shows nothing.
                        switch (updateStatus) {
                            case 0: // has update

                                UmengUpdateAgent.showUpdateDialog(mContext,
                                        updateInfo);
                                break;
                            case 1: // has no update
                                showText(getString(R.string.update_promp));
                                break;
                            case 3:
                                showText(getString(R.string.net_not));
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
