/*
 * Single-screen activity that, when the action button is tapped, runs Light_Crypt.genPassword on
 * fixed literal inputs and shows the returned string in the text view.
 */
package cn.symetor.secapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView resultView;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secapi_main);
        findViews();
        bindListeners();
    }

    private void findViews() {
        resultView = (TextView) findViewById(R.id.result_view);
        actionButton = (Button) findViewById(R.id.action_btn);
    }

    private void bindListeners() {
        // The text view also gets this listener, but onClick ignores every id except the action
        // button.
        resultView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.action_btn) {
            showEncryptedPassword();
        }
    }

    private void showEncryptedPassword() {
        try {
            String password = Light_Crypt.genPassword("12349678",
                    "1234698577");
            resultView.setText(password);
        } catch (Exception ex) {
            // Any failure, including ApiException, is only printed, leaving the text view
            // unchanged.
            ex.printStackTrace();
        }
    }
}
