/*
 * Screen for creating or editing a profile: it hosts an AppsFragment, sends search data and
 * results to it, and saves the profile through it. The profile id and name come from the launching
 * intent or from saved state, and reach a new fragment as arguments. Pressing save asks for a name
 * when none is set and checks it against the stored profiles. It then saves, returns RESULT_OK and
 * finishes.
 */
package com.quatetix.lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.lock.myview.AppsFragment;
import com.quatetix.lock.myview.MessageBox;
import com.quatetix.lock.utilio.ProfileDBHelper;

import java.util.ArrayList;
import java.util.List;

public class AddProfiles extends AbsActivity {
    /**
     * A null name marks a profile that has no name yet, and onSave then asks for one.
     */
    String profileName;
    long profileId;
    AppsFragment appsFragment;

    @Override
    public List<SearchThread.SearchData> getSearchData() {
        // appsFragment is set in initViews(), so the search methods need that to have run first.
        return appsFragment.getSearchData();
    }

    @Override
    protected void onSearchCancel() {
        appsFragment.onSearchResult(null);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.profile_new);
        ButterKnife.bind(this);

        // After a recreation the fragment found by tag already has its arguments, so it is reused
        // as it is.
        appsFragment = (AppsFragment) getFragmentManager().findFragmentByTag("fragment");

        // Only a freshly created fragment gets arguments, so profileId and profileName must
        // already hold their values when initViews runs.
        if (appsFragment == null) {
            appsFragment = new AppsFragment();

            Bundle args = new Bundle();
            args.putLong("profile_id", profileId);
            args.putString("profile_name", profileName);

            appsFragment.setArguments(args);
        }

        // Replacing with the same tag keeps a single fragment in the container, even when the
        // found one is committed again.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, appsFragment, "fragment").commit();

        // Only whether the "titleName" extra is present matters here, not its value.
        if (getIntent().getStringExtra("titleName") != null) {
            setupTitle(R.string.float_action_edit_profile, getHomeIconRes());
        } else {
            setupTitle(R.string.float_action_add_profile, getHomeIconRes());
        }
    }

    @Override
    public void onSearchResult(ArrayList<SearchThread.SearchData> results) {
        appsFragment.onSearchResult(results);
    }

    @OnClick(R.id.save)
    public void onSave() {
        if (profileName != null) {
            saveAndFinish();
        } else {
            // A new profile needs a name first
            final EditText input = new EditText(this);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getString(R.string.set_profile_title));
            alertBuilder.setView(input);
            final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This local shadows the field, and the field is assigned only once the name
                    // is accepted.
                    String profileName = input.getText().toString();

                    SQLiteDatabase database = ProfileDBHelper.getInstance(AddProfiles.this).getWritableDatabase();
                    List<ProfileDBHelper.ProfileEntry> profileEntries = ProfileDBHelper.ProfileEntry.queryAll(database);
                    boolean profileNameExists = false;

                    // Matching is exact and case-sensitive, so "Work" is accepted even when "work"
                    // exists.
                    for (int i = 0; i < profileEntries.size(); ++i) {
                        if (profileEntries.get(i).name.equals(profileName)) {
                            profileNameExists = true;
                            break;
                        }
                    }

                    // Only a zero-length name counts as empty: a single space has length 1 and
                    // passes this check.
                    if (profileName.length() == 0) {
                        MessageBox.Data data = new MessageBox.Data();
                        data.messageResId = R.string.profile_name_is_empty;
                        data.titleResId = R.string.profile_title_empty;

                        MessageBox.showMessage(AddProfiles.this, data);
                    } else if (profileNameExists) {
                        MessageBox.Data data = new MessageBox.Data();
                        data.messageResId = R.string.profile_name_already_exists;
                        data.titleResId = R.string.profile_title_exists;

                        MessageBox.showMessage(AddProfiles.this, data);
                    } else {
                        // The keyboard is hidden before the dialog closes so it does not stay up
                        // over the finishing activity.
                        AbsActivity.setSoftInputVisible(AddProfiles.this, null, false);
                        dialog.dismiss();

                        AddProfiles.this.profileName = profileName;

                        saveAndFinish();
                    }
                }
            };
            // A null listener here still creates the button, which gets its real handler only
            // after show().
            alertBuilder.setPositiveButton(android.R.string.ok, null);

            alertBuilder.setNegativeButton(android.R.string.cancel, null);

            final AlertDialog dialog = alertBuilder.create();
            dialog.show();
            // Set after show, so OK no longer closes the dialog by itself: a refused name stays to be
            // corrected.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOk.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                }
            });

            // Bring up the keyboard once the dialog is shown
            BaseApp.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AbsActivity.setSoftInputVisible(AddProfiles.this, input, true);
                }
            }, 200);
        }
    }

    /**
     * profileName should be set before this is called; both paths through onSave make sure of
     * that.
     */
    public void saveAndFinish() {
        appsFragment.saveProfile(profileName, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getHomeIconRes() {
        return R.drawable.title_back;
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in restoreState.
        savedInstanceState.putString("profile_name", profileName);
        savedInstanceState.putLong("profile_id", profileId);
    }

    @Override
    protected void readIntent(Intent intent) {
        profileName = intent.getStringExtra("profile_name");
        // profileId falls back to 0 when the intent carries no "profile_id".
        profileId = intent.getLongExtra("profile_id", 0);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        profileId = savedInstanceState.getLong("profile_id");
        profileName = savedInstanceState.getString("profile_name");
    }
}
