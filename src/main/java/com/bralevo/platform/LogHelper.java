/*
 * Lets the native side ask the user which log to use and email a log file. showSelectLogDialog
 * shows a three-button dialog on the UI thread and passes the choice to onSelectLogResult.
 * sendMail attaches an existing readable file to a share chooser, or shows a toast naming the
 * file. setMainActivity must run before either method.
 */
package com.bralevo.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bralevo.PokerLog;

import java.io.File;

public class LogHelper
{
    private static final String TAG = LogHelper.class.getName();

    private static Activity mainActivity_ = null;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setMainActivity()");
        mainActivity_ = activity;
    }

    private static Activity getMainActivity()
    {
        return mainActivity_;
    }

    /**
     * Implemented in native code; receives 1 for the previous log, 2 for the current log and 0 for
     * cancel.
     */
    public static native void onSelectLogResult(int selectedLog);

    public static void showSelectLogDialog()
    {
        PokerLog.d(TAG, "showSelectLogDialog");
        // Posted to the UI thread because the dialog may be requested from any thread.
        getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerLog.d(TAG, "showSelectLogDialog Runnable");
                AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                builder.setTitle("Log");
                builder.setMessage("Select Log:");

                builder.setPositiveButton("Prev Log", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onSelectLogResult(1);
                    }
                });
                builder.setNeutralButton("Current Log", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onSelectLogResult(2);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        onSelectLogResult(0);
                    }
                });

                AlertDialog dialog = builder.create();
                // With back and outside taps disabled, the dialog only closes through a button, so
                // onSelectLogResult runs exactly once per dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    public static void sendMail(String filename)
    {
        PokerLog.d(TAG, "sendMail: " + filename);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_SUBJECT, "Poker QT Log");
        email.putExtra(Intent.EXTRA_TEXT, "Poker QT Log");

        File fileExternal = new File(filename);
        // A missing or unreadable file only shows a toast; no chooser is started.
        if (!fileExternal.exists() || !fileExternal.canRead())
        {
            Toast.makeText(getMainActivity(), "Attachment Error: " + filename, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Uri uri = Uri.fromFile(fileExternal);
            email.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the app that sends the log.
            getMainActivity().startActivity(Intent.createChooser(email, "Send email..."));
        }
    }
}
