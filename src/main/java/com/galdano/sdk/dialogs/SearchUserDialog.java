/*
 * Dialog that searches users by the typed name. A tap on the search action sends the request, and
 * the reply arrives as a SearchUserResponse event on the main thread; the nicknames then fill a
 * list whose rows match the users list. Tapping a row opens that user's profile screen with back
 * navigation and closes the dialog. The bus registration happens on the first search, and onStop
 * both unregisters and cancels the pending request.
 */
package com.galdano.sdk.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.SearchUserResponse;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** Finds users by login id; a found user's profile opens from the list. */
public class SearchUserDialog extends DialogFragment {

    private EditText searchField;
    private TextView message;
    private ProgressBar loader;
    private ListView results;
    /**
     * Kept in the same order as the list's rows, so a clicked position indexes the right user.
     */
    private List<UserPrivate> users = new ArrayList<>();

    public static SearchUserDialog newInstance() {
        return new SearchUserDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog's content is set, which happens
        // after onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_search_user, container, false);
        searchField = (EditText) view.findViewById(R.id.searchField);
        message = (TextView) view.findViewById(R.id.message);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        results = (ListView) view.findViewById(R.id.results);
        view.findViewById(R.id.searchAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so an all-space entry counts as empty
                // and sends nothing.
                String name = searchField.getText().toString().trim();
                if (name.isEmpty()) {
                    searchField.setError(getString(R.string.profile_dialog_search_user_empty));
                    return;
                }
                // Registers only if not already registered, so repeated searches do not register
                // the dialog twice.
                if (!EventBus.getDefault().isRegistered(SearchUserDialog.this)) {
                    EventBus.getDefault().register(SearchUserDialog.this);
                }
                loader.setVisibility(View.VISIBLE);
                message.setVisibility(View.GONE);
                // onStop uses this endpoint tag to cancel the request.
                RequestManager.getInstance(getActivity().getApplicationContext()).searchUser(name, RequestManager.ENDPOINT_COMMUNITY_SEARCH);
            }
        });
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                // The user object goes to the profile screen as a parcel, together with flags for
                // the toolbar and back navigation.
                args.putParcelable("com.galdano.sdk.ARG_USER", users.get(position));
                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_PROFILE, args, true);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here keeps replies from reaching a dialog that has stopped; the pending
        // search is cancelled too.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_COMMUNITY_SEARCH);
    }

    public void onEventMainThread(SearchUserResponse response) {
        loader.setVisibility(View.GONE);
        if (BaseResponse.isOkAndWellFormed(response)) {
            // The message holds the users as JSON; the type token is needed because a List's
            // element type is not visible at runtime.
            users = BaseModel.gson.fromJson(response.getMessage(), new TypeToken<List<UserPrivate>>() {}.getType());
            List<String> names = new ArrayList<>();
            for (UserPrivate user : users) {
                names.add(user.getGaldanoNickname());
            }
            results.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
            // An empty result still sets an empty adapter, which clears earlier rows, before the
            // not-found text is shown.
            if (users.isEmpty()) {
                message.setText(R.string.profile_dialog_search_user_not_found);
                message.setVisibility(View.VISIBLE);
            }
        } else {
            // On a failed or malformed reply, the response's own message is shown.
            message.setText(response.getMessage());
            message.setVisibility(View.VISIBLE);
        }
    }
}
