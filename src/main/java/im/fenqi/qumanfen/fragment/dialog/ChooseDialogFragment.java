/*
 * Shows a dialog with one clickable row per string, under an optional title from the "title"
 * argument. A row click goes to the global click listener, then dismisses the dialog, then hands
 * the clicked TextView to the ItemSelectListener. The item list is written to the saved state and
 * read back in onCreate. The listener is held only in a field, so a re-created dialog has none
 * until setListener is called again.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.fenqi.qumanfen.R;

import java.util.ArrayList;

public class ChooseDialogFragment extends ClickableDialogFragment implements View.OnClickListener {
    private ItemSelectListener itemListener;
    private ArrayList<String> items;

    public interface ItemSelectListener {
        /**
         * Gets the clicked TextView itself, so the caller reads the chosen text from it.
         */
        void onItemSelect(TextView v);
    }

    public static ChooseDialogFragment newInstance(ArrayList<String> items, Bundle args, ItemSelectListener listener) {
        ChooseDialogFragment fragment = new ChooseDialogFragment();
        fragment.setArguments(args);
        // items and listener live in fields, not in args; only the title is read from args. The
        // items are kept in the saved state, so a re-created dialog still lists them.
        fragment.setItems(items);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The global listener runs before dismissal and the item listener after it. The cast holds
        // because only the row TextViews register this listener.
        onGlobalClick(v);
        dismissAllowingStateLoss();
        if (itemListener != null) {
            itemListener.onItemSelect((TextView) v);
        }
    }

    public void setListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, with the platform's minimum-width dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState, because a re-created fragment's
            // field starts null.
            items = savedInstanceState.getStringArrayList("items");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("items", items);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back press and outside taps do not close it; only an item click does.
        // Set on the fragment, which applies its own flag to the dialog when it is shown.
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_choose_dialog, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // A missing or empty title leaves the layout's own title text in place.
            String title = args.getString("title");
            if (!TextUtils.isEmpty(title)) {
                TextView textView = linearLayout.findViewById(R.id.title);
                textView.setText(title);
            }
        }

        // Rows follow list order, so duplicate strings give duplicate rows. Each row is inflated
        // unattached and then added, so it keeps the container's layout params.
        for (final String item : items) {
            View itemView = inflater.inflate(R.layout.choose_item, linearLayout, false);
            TextView child = itemView.findViewById(android.R.id.text1);
            child.setText(item);
            linearLayout.addView(itemView);
            // The listener sits on the inner TextView, not the row, which is why onClick receives
            // a TextView.
            child.setOnClickListener(this);
        }

        return linearLayout;
    }
}
