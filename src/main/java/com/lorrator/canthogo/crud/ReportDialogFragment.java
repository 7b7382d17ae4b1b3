package com.lorrator.canthogo.crud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.model.Place;
import com.lorrator.canthogo.model.Report;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Asks for an optional text and saves a Report. Arguments "place" and "type" come from the place
 * details; the event page passes none and reports a bad behaviour with no place.
 */
public class ReportDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        text.setHint(R.string.report_hint);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_title)
                .setView(text)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport(text.getText().toString());
                    }
                })
                .create();
    }

    private void sendReport(String text) {
        Report report = new Report();
        Bundle args = getArguments();
        if (args != null) {
            report.setType(args.getInt("type"));
            // A pointer by id only, so saving the report never saves the parcelled place.
            Place place = args.getParcelable("place");
            report.setPlace(ParseObject.createWithoutData(Place.class, place.getObjectId()));
        } else {
            report.setType(Report.TYPE_BAD);
        }
        if (ParseUser.getCurrentUser() != null) {
            report.setUser(ParseUser.getCurrentUser());
        }
        report.setText(text);
        // The dialog is gone when the save answers, so the toast uses the application context.
        final Context context = getActivity().getApplicationContext();
        report.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                Toast.makeText(context, e == null ? R.string.report_sent : R.string.an_error_occur, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
