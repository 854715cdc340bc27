/*
 * Turns the activity_main layout into a typed holder of its three buttons, three text inputs and
 * four status text views, so callers reach each view through a field instead of looking it up by
 * ID. Either inflate overload builds the view tree and hands its root to bind. bind resolves every
 * child view in a fixed order and only then calls the private constructor. A binding therefore
 * exists only when every listed view was found; otherwise bind throws a NullPointerException
 * naming the missing resource. All fields are final and set once, so a binding keeps the same
 * views for its whole life.
 */
package com.company.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.company.smsgateway.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityMainBinding implements ViewBinding {
    private final ScrollView rootView;
    public final Button btnSave;
    public final Button btnStart;
    public final Button btnStop;
    public final TextInputEditText inputBaseUrl;
    public final TextInputEditText inputDeviceName;
    public final TextInputEditText inputDeviceToken;
    public final TextView textLastError;
    public final TextView textLastMessage;
    public final TextView textSentToday;
    public final TextView textServiceStatus;

    /**
     * Only bind calls this, and only after checking each looked-up view is non-null, so no public
     * field of a constructed binding is null.
     */
    private ActivityMainBinding(ScrollView rootView, Button btnSave, Button btnStart, Button btnStop,
                                TextInputEditText inputBaseUrl, TextInputEditText inputDeviceName,
                                TextInputEditText inputDeviceToken, TextView textLastError,
                                TextView textLastMessage, TextView textSentToday,
                                TextView textServiceStatus) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.btnStart = btnStart;
        this.btnStop = btnStop;
        this.inputBaseUrl = inputBaseUrl;
        this.inputDeviceName = inputDeviceName;
        this.inputDeviceToken = inputDeviceToken;
        this.textLastError = textLastError;
        this.textLastMessage = textLastMessage;
        this.textSentToday = textSentToday;
        this.textServiceStatus = textServiceStatus;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the returned root carries no layout
     * parameters from a container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false lets a given parent supply layout parameters while
        // the add below does the attaching. That way bind always receives the layout's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, which requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // id always holds the ID currently being looked up. When a lookup returns null, control
        // falls through every enclosing if to the throw with that ID still set; for example, if
        // btnStop is absent, id is still R.id.btnStop when the exception is built.
        int id = R.id.btnSave;
        Button btnSave = ViewBindings.findChildViewById(rootView, id);
        if (btnSave != null) {
            id = R.id.btnStart;
            Button btnStart = ViewBindings.findChildViewById(rootView, id);
            if (btnStart != null) {
                id = R.id.btnStop;
                Button btnStop = ViewBindings.findChildViewById(rootView, id);
                if (btnStop != null) {
                    id = R.id.inputBaseUrl;
                    TextInputEditText inputBaseUrl = ViewBindings.findChildViewById(rootView, id);
                    if (inputBaseUrl != null) {
                        id = R.id.inputDeviceName;
                        TextInputEditText inputDeviceName = ViewBindings.findChildViewById(rootView, id);
                        if (inputDeviceName != null) {
                            id = R.id.inputDeviceToken;
                            TextInputEditText inputDeviceToken = ViewBindings.findChildViewById(rootView, id);
                            if (inputDeviceToken != null) {
                                id = R.id.textLastError;
                                TextView textLastError = ViewBindings.findChildViewById(rootView, id);
                                if (textLastError != null) {
                                    id = R.id.textLastMessage;
                                    TextView textLastMessage = ViewBindings.findChildViewById(rootView, id);
                                    if (textLastMessage != null) {
                                        id = R.id.textSentToday;
                                        TextView textSentToday = ViewBindings.findChildViewById(rootView, id);
                                        if (textSentToday != null) {
                                            id = R.id.textServiceStatus;
                                            TextView textServiceStatus = ViewBindings.findChildViewById(rootView, id);
                                            if (textServiceStatus != null) {
                                                // The cast expects the layout's root view to be a
                                                // ScrollView, matching the return type of getRoot.
                                                return new ActivityMainBinding((ScrollView) rootView, btnSave, btnStart, btnStop,
                                                        inputBaseUrl, inputDeviceName, inputDeviceToken, textLastError,
                                                        textLastMessage, textSentToday, textServiceStatus);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its full resource name, so the message shows a
        // readable name instead of a raw number.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
