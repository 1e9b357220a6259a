/*
 * Collects a username and an email, asks the server to start password recovery, and shows the
 * server's message below the form. An empty field shakes instead of sending. While a request runs,
 * the submit view is disabled and a progress dialog is shown, and both callbacks undo both.
 */
package com.renlerio.szsapk.ui.user;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.utils.AnimateUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class FindPasswordActivity extends BaseFragmentActivity {

    private TextView resultTV;
    private EditText userNameET,emailET;
    private View submitView;
    private RequestQueue queue;
    /**
     * Reused for each submit and cleared first, so it holds only the username and email.
     */
    private ArrayMap<String, String> bodyMap = new ArrayMap<>();
    private DialogFragment pbDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        getWindow().setBackgroundDrawableResource(R.drawable.ic9_xs_sky_bg);
        initView();
    }

    private void initView(){
        userNameET = (EditText)findViewById(R.id.find_pw_username_et);
        emailET = (EditText)findViewById(R.id.find_pw_email_et);
        resultTV = (TextView)findViewById(R.id.find_pw_result_tv);
        submitView = findViewById(R.id.find_pw_submit_btn);
        queue = Volley.newRequestQueue(getApplicationContext());
    }

    public void findPWClick(View v){
        // Prefixing "" converts the Editable text to a String.
        findPW(""+userNameET.getText(),""+emailET.getText());
    }

    private void findPW(String userName,String email){
        // The username is checked first, so when both fields are empty only the username field
        // shakes.
        if(TextUtils.isEmpty(userName)){
            userNameET.startAnimation(AnimateUtils.getInstance().getAnimation(R.anim.shake));
        }else if(TextUtils.isEmpty(email)){
            emailET.startAnimation(AnimateUtils.getInstance().getAnimation(R.anim.shake));
        }else{
            // Stays disabled until a callback fires, so no second request can start meanwhile.
            submitView.setEnabled(false);
            pbDialog = getProgressDialog("pb");
            pbDialog.show(getSupportFragmentManager(),null);
            bodyMap.clear();
            bodyMap.put("username",userName);
            bodyMap.put("email",email);
            JsonObjRequest request = new JsonObjRequest(HttpUtils.initSDKURL("findpwd?", bodyMap), new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    submitView.setEnabled(true);
                    // Dismissed only if still visible, so a dialog that is already closed is left
                    // alone.
                    if(pbDialog!=null&&pbDialog.isVisible()){
                        pbDialog.dismiss();
                    }
                    if(response!=null){
                        // A response without root.msg leaves the result text unchanged.
                        try {
                            resultTV.setText(response.getAsJsonObject("root").get("msg").getAsString());
                        }catch (Exception e){}
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error re-enables submit but shows no message.
                    submitView.setEnabled(true);
                    if(pbDialog!=null&&pbDialog.isVisible()){
                        pbDialog.dismiss();
                    }
                }
            });
            queue.add(request);
            queue.start();
        }
    }
}
