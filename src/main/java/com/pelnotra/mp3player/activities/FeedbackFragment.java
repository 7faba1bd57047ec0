/*
 * Shows a feedback text box whose send button opens an e-mail chooser with a fixed recipient and
 * subject and the typed text as the body.
 */
package com.pelnotra.mp3player.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotra.mp3player.R;

/**
 * Lets the user write feedback and send it by e-mail, as CustomErrorActivity sends its report.
 */
public class FeedbackFragment extends Fragment {

    private EditText editFeedback;
    private Button btnSendFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        editFeedback = (EditText) v.findViewById(R.id.editFeedback);
        btnSendFeedback = (Button) v.findViewById(R.id.btnSendFeedback);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = "support@apphost.example";
                String subject = "Music Player Feedback";

                // ACTION_SENDTO with a mailto: URI offers only apps that handle mailto links, and
                // the address in the URI becomes the recipient.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The text is read when the button is tapped, so an empty box sends an empty body.
                emailIntent.putExtra(Intent.EXTRA_TEXT, editFeedback.getText().toString());
                // Wrapping the intent in a chooser shows the app picker on every send, titled with
                // the subject.
                startActivity(Intent.createChooser(emailIntent, subject));
            }
        });
        return v;
    }
}
