package app.volume;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pickeroptions.FilePickerOptions;
import queue.MarkedEntries;

/**
 * Stand-in for the file chooser dialog (com.obsez.android.lib.filechooser, not served here). It
 * lists a folder's subfolders and files; tapping a folder opens it, and tapping a file, or Select
 * on the open folder when folders may be chosen, hands that path to {@link #chosenListener} and
 * closes. Its options panel makes folders and deletes entries through the pieces of the chooser
 * that the app carries in app.volume (LayoutRunnable, EditorActionListener, DialogClickListener 0,
 * PanelClickListener 0, TextColorClickListener and TextColorRunnable), which reach it through
 * OwnerListener, PanelOwner and PanelHost.
 */
public class FilePicker {
    /** Receives the chosen file or folder. */
    public interface FileChooserListener {
        void onFileSelected(String path, File file);
    }

    /** The ground of the entries marked for deletion. */
    private static final int MARKED = 0x40FF0000;

    // Set by the app before build().
    public boolean directoryOnly;
    public FilePickerOptions options = new FilePickerOptions();
    public boolean optionsEnabled;
    public boolean newFolderEnabled;
    public boolean folderSelectable;
    public boolean filterEnabled;
    public FileFilter fileFilter;
    public FileChooserListener chosenListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnCancelListener cancelListener;

    // Read and written by the pieces of the options panel.
    public final Activity context;
    public boolean keyboardNavigation;
    public TextView modeButton;
    public ListView contentView;
    public View bottomPanel;
    public View selectionBar;
    /** 0 choosing, 1 delete mode with nothing marked, 2 entries marked for deletion. */
    public int selectionMode;
    public final MarkedEntries markedEntries = new MarkedEntries();
    /** The entries that a delete went through. */
    public final Map<String, File> fileMap = new HashMap<>();
    /** Paints the option buttons for the mode; the delete button makes it on first use. */
    public Runnable modeUpdater;

    private final List<File> entries = new ArrayList<>();
    private File folder;
    private PanelHost host;
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public FilePicker(Activity context) {
        this.context = context;
    }

    public void setStartPath(String path) {
        folder = new File(path);
    }

    public void build() {
        host = new PanelHost(new WeakReference<>(this));
        PanelOwner panelOwner = new PanelOwner(host);
        OwnerListener owner = new OwnerListener(panelOwner);

        contentView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setBackgroundColor(markedEntries.items.get(position) != null ? MARKED : Color.TRANSPARENT);
                return row;
            }
        };
        contentView.setAdapter(adapter);
        contentView.setOnItemClickListener((list, row, position, id) -> onEntryClick(position));

        // The new-folder input: done, OK and cancel are the app's pieces.
        FrameLayout inputFrame = new FrameLayout(context);
        inputFrame.setVisibility(View.GONE);
        LinearLayout inputRow = new LinearLayout(context);
        EditText name = new EditText(context);
        name.setHint(options.folderName);
        name.setSingleLine(true);
        name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        name.setOnEditorActionListener(new EditorActionListener(owner, name, inputFrame));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new DialogClickListener(owner, name, inputFrame, 0));
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new PanelClickListener(owner, name, inputFrame, 0));
        inputRow.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(ok);
        inputRow.addView(cancel);
        inputFrame.addView(inputRow);

        // The option buttons; the delete button's tint needs an icon on each.
        Button newFolder = new Button(context);
        newFolder.setText(options.newFolder);
        newFolder.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add, 0, 0, 0);
        newFolder.setVisibility(newFolderEnabled ? View.VISIBLE : View.GONE);
        newFolder.setOnClickListener(v -> {
            inputFrame.setVisibility(View.VISIBLE);
            name.requestFocus();
        });
        modeButton = newFolder;
        Button delete = new Button(context);
        delete.setText(options.delete);
        delete.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_delete, 0, 0, 0);
        delete.setOnClickListener(new TextColorClickListener(panelOwner, () -> inputFrame.setVisibility(View.GONE),
                delete, delete.getCurrentTextColor()));
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(newFolder);
        buttons.addView(delete);
        TextView hint = new TextView(context);
        hint.setText(options.deleteHint);
        hint.setVisibility(View.INVISIBLE);
        selectionBar = hint;

        // The panel lies over the foot of the list; LayoutRunnable shows it and makes room. It is
        // laid out while hidden, so that its height is known then.
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        TypedValue ground = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, ground, true);
        panel.setBackgroundColor(ground.data);
        panel.addView(inputFrame);
        panel.addView(buttons);
        panel.addView(hint);
        panel.setVisibility(View.INVISIBLE);
        bottomPanel = panel;

        FrameLayout root = new FrameLayout(context);
        root.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(folder.getPath())
                .setView(root)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .setOnCancelListener(cancelListener);
        if (folderSelectable) builder.setPositiveButton(options.select, (d, which) -> choose(folder));
        if (optionsEnabled) builder.setNeutralButton(options.options, null);
        dialog = builder.create();
        refresh();
    }

    public void show() {
        dialog.show();
        // Set after showing, so that the options button keeps the dialog open.
        if (optionsEnabled) dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> toggleOptions());
    }

    /** Makes a folder of the given name in the open folder. */
    public void submitInput(String name) {
        new File(folder, name).mkdir();
        refresh();
    }

    /** Lists the open folder again: its parent, its subfolders, then its files. */
    public void refresh() {
        File[] files = folder.listFiles();
        // An unreadable folder lists as empty.
        if (files == null) files = new File[0];
        Arrays.sort(files);
        entries.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add("..");
        }
        for (File file : files) {
            if (file.isDirectory()) {
                entries.add(file);
                adapter.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            if (!directoryOnly && file.isFile() && (!filterEnabled || fileFilter.accept(file))) {
                entries.add(file);
                adapter.add(file.getName());
            }
        }
        // Marks are by place in the list, which has changed.
        markedEntries.items.clear();
        if (selectionMode == 2) selectionMode = 1;
        selectionBar.setVisibility(View.INVISIBLE);
        dialog.setTitle(folder.getPath());
        if (modeUpdater != null) modeUpdater.run();
    }

    private void onEntryClick(int position) {
        File file = entries.get(position);
        boolean up = position == 0 && file.equals(folder.getParentFile());
        if (selectionMode != 0) {
            // Delete mode marks and unmarks entries; the parent is not one of them.
            if (up) return;
            if (markedEntries.items.get(position) == null) {
                markedEntries.items.put(position, file);
            } else {
                markedEntries.items.remove(position);
            }
            selectionMode = markedEntries.items.size() > 0 ? 2 : 1;
            selectionBar.setVisibility(selectionMode == 2 ? View.VISIBLE : View.INVISIBLE);
            adapter.notifyDataSetChanged();
        } else if (file.isDirectory()) {
            folder = file;
            refresh();
        } else {
            choose(file);
        }
    }

    private void choose(File file) {
        chosenListener.onFileSelected(file.getPath(), file);
        dialog.dismiss();
    }

    private void toggleOptions() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.INVISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            params.bottomMargin = 0;
            contentView.setLayoutParams(params);
        } else {
            new LayoutRunnable(host, new IntHolder()).run();
        }
    }
}
