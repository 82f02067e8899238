/*
 * Shows a dialog for typing a text and picking its colour and font, then hands the result back
 * through the TextEditor callback. show packs the starting text, colour, font, the counts of
 * colours and fonts and the font folder into the fragment's arguments. onCreateView reads them,
 * builds one swatch per colour resource and one "Aa" sample per font asset, and selects the
 * starting colour and font. Each tap on a swatch or sample updates the fields that Done packs into
 * a TextStickerData. The listener comes from setOnTextEditorListener, not from the arguments.
 */
package com.calnoto.stickerlib;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoto.photoeditor.TextStickerData;

/**
 * Dialog to type a text and choose its colour (colours cp_1 .. cp_N of the resources) and font (fonts
 * 1.ttf .. N.ttf of an assets folder). A font's name is its asset path, such as "Tattoo/3.ttf".
 */
public class TextEditorDialogFragment extends DialogFragment {

    /**
     * The tag under which show adds the dialog to the activity's fragment manager.
     */
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    /**
     * Keys of the arguments Bundle that show fills and onCreateView reads back.
     */
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_COLOR = "extra_color";
    private static final String EXTRA_FONT = "extra_font";
    private static final String EXTRA_COLOR_COUNT = "extra_color_count";
    private static final String EXTRA_FONT_COUNT = "extra_font_count";
    private static final String EXTRA_FONT_FOLDER = "extra_font_folder";

    /**
     * onDone gets the text only when Done is pressed with a non-empty text; onClose follows every
     * dismissal, including the one right after onDone.
     */
    public interface TextEditor {
        void onDone(TextStickerData data);

        void onClose();
    }

    private TextEditor textEditor;
    private EditText editText;
    private LinearLayout colorList, fontList;
    /**
     * The current selection, written by selectColor and selectFont and read by Done; onCreateView
     * selects before returning, so these start at the values given to show.
     */
    private int colorCode;
    private String fontName;
    private Typeface typeface;

    // Opens the dialog to add a new text.
    public static TextEditorDialogFragment show(AppCompatActivity activity, int colorCode, int colorCount,
                                                int fontCount, String fontFolder) {
        // An empty text and a null font name, so onCreateView selects the folder's first font.
        return show(activity, "", colorCode, null, colorCount, fontCount, fontFolder);
    }

    // Opens the dialog on a text to edit; a null font name selects the first font.
    public static TextEditorDialogFragment show(AppCompatActivity activity, String text, int colorCode,
                                                String fontName, int colorCount, int fontCount, String fontFolder) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        args.putInt(EXTRA_COLOR, colorCode);
        args.putString(EXTRA_FONT, fontName);
        args.putInt(EXTRA_COLOR_COUNT, colorCount);
        args.putInt(EXTRA_FONT_COUNT, fontCount);
        args.putString(EXTRA_FONT_FOLDER, fontFolder);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // The fragment transaction runs later, so a listener set on the returned fragment right
        // away is in place before the view is built.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);
        Bundle args = getArguments();
        editText = view.findViewById(R.id.add_text_edit_text);
        colorList = view.findViewById(R.id.add_text_color_list);
        fontList = view.findViewById(R.id.add_text_font_list);
        editText.setText(args.getString(EXTRA_TEXT));

        // Swatches are 40 dp squares in pixels, e.g. 80 px at density 2; font samples are 1.5
        // times as wide, 120 by 80 px.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        // Colours are looked up by name, cp_1 up to cp_<count>, in the app's package; each such
        // colour resource must exist, and a count of 0 builds no swatches.
        for (int i = 1; i <= args.getInt(EXTRA_COLOR_COUNT); i++) {
            final int color = getResources().getColor(
                    getResources().getIdentifier("cp_" + i, "color", getContext().getPackageName()));
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            // The tag holds the colour as an Integer, so that selectColor can find the chosen
            // swatch by equals.
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(color);
                }
            });
            colorList.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        String folder = args.getString(EXTRA_FONT_FOLDER);
        for (int i = 1; i <= args.getInt(EXTRA_FONT_COUNT); i++) {
            // For example, folder "Tattoo" and i = 3 give "Tattoo/3.ttf", the same string that
            // becomes the font name.
            final String name = folder + "/" + i + ".ttf";
            TextView sample = new TextView(getContext());
            sample.setText("Aa");
            sample.setTextSize(20);
            sample.setGravity(Gravity.CENTER);
            sample.setTypeface(Typeface.createFromAsset(getContext().getAssets(), name));
            // The tag is the asset path, which selectFont compares with the chosen name.
            sample.setTag(name);
            sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFont(name);
                }
            });
            fontList.addView(sample, new LinearLayout.LayoutParams(size * 3 / 2, size));
        }
        // Selection runs after both lists are filled, because it marks the matching child; a
        // colour that matches no swatch still colours the text but leaves every swatch small.
        selectColor(args.getInt(EXTRA_COLOR));
        String font = args.getString(EXTRA_FONT);
        // A null font falls back to 1.ttf in the folder.
        selectFont(font != null ? font : folder + "/1.ttf");

        view.findViewById(R.id.add_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // An empty text adds nothing; the dialog closes either way.
                if (!TextUtils.isEmpty(text) && textEditor != null) {
                    // The typeface and font name are the last ones selected; with no listener set,
                    // the text is dropped and the dialog still closes.
                    textEditor.onDone(new TextStickerData(text, colorCode, typeface, fontName));
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Full width and the content's height; the keyboard is asked to show at once, so
            // typing can start.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // The chosen colour shows full size, the others smaller; the text takes the colour.
    private void selectColor(int color) {
        colorCode = color;
        editText.setTextColor(color);
        for (int i = 0; i < colorList.getChildCount(); i++) {
            View swatch = colorList.getChildAt(i);
            // The Integer tag is compared by value with the boxed color, e.g. two 0xFFFF0000
            // values are equal; the match shows at scale 1, the others at 0.7.
            float scale = swatch.getTag().equals(color) ? 1f : 0.7f;
            swatch.setScaleX(scale);
            swatch.setScaleY(scale);
        }
    }

    // The chosen font is highlighted; the text takes the font.
    private void selectFont(String name) {
        fontName = name;
        // The chosen typeface is created again from its path rather than taken from the sample
        // view.
        typeface = Typeface.createFromAsset(getContext().getAssets(), name);
        editText.setTypeface(typeface);
        for (int i = 0; i < fontList.getChildCount(); i++) {
            View sample = fontList.getChildAt(i);
            sample.setBackgroundColor(sample.getTag().equals(name) ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    // Every close, by Done or by back, is reported.
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after Done's dismiss as well as on back, so onClose always comes after any onDone.
        super.onDismiss(dialog);
        if (textEditor != null) {
            textEditor.onClose();
        }
    }
}
