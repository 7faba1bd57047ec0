package com.pelnotra.mp3player.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.mp3player.R;

/**
 * Activity that shows an error report and lets the user send it by e-mail.
 *
 */
public class CustomErrorActivity extends AppCompatActivity {

    /**
     * Whoever starts this activity puts the report text under this key. If it is absent,
     * errorMessage is null and the text view shows nothing.
     */
    public static final String ERROR_REPORT = "com.pelnotra.mediaplayer.error_report"; //key to pass error message in an intent

    private RelativeLayout layout;
    private Button btnEmailReport;
    private TextView txtErrorReport;
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_error);

        errorMessage = getIntent().getStringExtra(ERROR_REPORT);

        txtErrorReport = (TextView) findViewById(R.id.txtErrorReport);
        btnEmailReport = (Button) findViewById(R.id.btnEmailReport);
        layout = (RelativeLayout) findViewById(R.id.main_layout);

        //Show error message in the activity
        txtErrorReport.setText(errorMessage);

        //Add the listener to the email button
        btnEmailReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String email = "support@apphost.example"; //Email address to send the error message
                String subject = "Music Player Bugs";
                String body = errorMessage;
                String chooserTitle = "Music Player Bugs";

                //Create intent to open an email client on the phone
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject
                // and body go in as extras.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                //Start the email client activity
                startActivity(Intent.createChooser(emailIntent, chooserTitle));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_error, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
