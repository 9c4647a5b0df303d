/*
 * Gives typed access to every widget of the main activity layout. Callers either inflate the
 * layout through an inflate overload, which passes the new root to bind, or pass an already
 * inflated root to bind directly. bind looks up fifteen child views by resource id in a fixed
 * order and stops at the first one that is absent. The constructor runs only after all fifteen
 * lookups succeed, so every public field of an instance is non-null. The root view must itself be
 * a LinearLayout, because bind casts it.
 */
package fr.belrelor.momopdfstudio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import fr.belrelor.momopdfstudio.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * The inflated layout's root, returned by getRoot; the public fields below hold views found
     * inside it.
     */
    private final LinearLayout rootView;

    public final MaterialButton btnLang;
    public final Button btnNextPage;
    public final MaterialButton btnOpenPdf;
    public final Button btnPrevPage;
    public final MaterialButton btnTheme;
    public final MaterialButton btnTools;
    public final MaterialButton btnUndo;
    public final Button btnZoomIn;
    public final Button btnZoomOut;
    public final ImageView ivPdfPage;
    public final ProgressBar progressBar;
    public final TextView tvPageInfo;
    public final TextView tvStatus;
    public final TextView tvSubtitle;
    public final TextView tvTitle;

    /**
     * Private, so instances come only from bind, after each view has been checked for null.
     */
    private ActivityMainBinding(LinearLayout rootView, MaterialButton btnLang, Button btnNextPage,
            MaterialButton btnOpenPdf, Button btnPrevPage, MaterialButton btnTheme,
            MaterialButton btnTools, MaterialButton btnUndo, Button btnZoomIn, Button btnZoomOut,
            ImageView ivPdfPage, ProgressBar progressBar, TextView tvPageInfo, TextView tvStatus,
            TextView tvSubtitle, TextView tvTitle) {
        this.rootView = rootView;
        this.btnLang = btnLang;
        this.btnNextPage = btnNextPage;
        this.btnOpenPdf = btnOpenPdf;
        this.btnPrevPage = btnPrevPage;
        this.btnTheme = btnTheme;
        this.btnTools = btnTools;
        this.btnUndo = btnUndo;
        this.btnZoomIn = btnZoomIn;
        this.btnZoomOut = btnZoomOut;
        this.ivPdfPage = ivPdfPage;
        this.progressBar = progressBar;
        this.tvPageInfo = tvPageInfo;
        this.tvStatus = tvStatus;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root's layout parameters are not
     * resolved against any container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view manually afterwards, because
        // inflating with attach true returns the parent instead of the layout root, which bind
        // needs.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null or addView fails with a
        // NullPointerException.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Example: if a layout variant lacks tvPageInfo, the first eleven lookups succeed, the twelfth
     * returns null, and the exception names that id; no binding is built and the views found so
     * far are discarded.
     */
    public static ActivityMainBinding bind(View view) {
        // The single id variable is reassigned before each lookup, so missingId always receives
        // the id of the lookup that just failed.
        int id = R.id.btnLang;
        MaterialButton btnLang = ViewBindings.findChildViewById(view, id);
        if (btnLang == null) throw missingId(view, id);

        id = R.id.btnNextPage;
        Button btnNextPage = ViewBindings.findChildViewById(view, id);
        if (btnNextPage == null) throw missingId(view, id);

        id = R.id.btnOpenPdf;
        MaterialButton btnOpenPdf = ViewBindings.findChildViewById(view, id);
        if (btnOpenPdf == null) throw missingId(view, id);

        id = R.id.btnPrevPage;
        Button btnPrevPage = ViewBindings.findChildViewById(view, id);
        if (btnPrevPage == null) throw missingId(view, id);

        id = R.id.btnTheme;
        MaterialButton btnTheme = ViewBindings.findChildViewById(view, id);
        if (btnTheme == null) throw missingId(view, id);

        id = R.id.btnTools;
        MaterialButton btnTools = ViewBindings.findChildViewById(view, id);
        if (btnTools == null) throw missingId(view, id);

        id = R.id.btnUndo;
        MaterialButton btnUndo = ViewBindings.findChildViewById(view, id);
        if (btnUndo == null) throw missingId(view, id);

        id = R.id.btnZoomIn;
        Button btnZoomIn = ViewBindings.findChildViewById(view, id);
        if (btnZoomIn == null) throw missingId(view, id);

        id = R.id.btnZoomOut;
        Button btnZoomOut = ViewBindings.findChildViewById(view, id);
        if (btnZoomOut == null) throw missingId(view, id);

        id = R.id.ivPdfPage;
        ImageView ivPdfPage = ViewBindings.findChildViewById(view, id);
        if (ivPdfPage == null) throw missingId(view, id);

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar == null) throw missingId(view, id);

        id = R.id.tvPageInfo;
        TextView tvPageInfo = ViewBindings.findChildViewById(view, id);
        if (tvPageInfo == null) throw missingId(view, id);

        id = R.id.tvStatus;
        TextView tvStatus = ViewBindings.findChildViewById(view, id);
        if (tvStatus == null) throw missingId(view, id);

        id = R.id.tvSubtitle;
        TextView tvSubtitle = ViewBindings.findChildViewById(view, id);
        if (tvSubtitle == null) throw missingId(view, id);

        id = R.id.tvTitle;
        TextView tvTitle = ViewBindings.findChildViewById(view, id);
        if (tvTitle == null) throw missingId(view, id);

        // Throws ClassCastException if the passed view is not a LinearLayout, even when all
        // fifteen children were found.
        return new ActivityMainBinding((LinearLayout) view, btnLang, btnNextPage, btnOpenPdf,
                btnPrevPage, btnTheme, btnTools, btnUndo, btnZoomIn, btnZoomOut, ivPdfPage,
                progressBar, tvPageInfo, tvStatus, tvSubtitle, tvTitle);
    }

    // Builds the error for a view that is missing from the inflated layout.
    private static NullPointerException missingId(View view, int id) {
        // Resolves the numeric id to its full resource name, so the message names the missing view
        // rather than a raw integer.
        String resourceName = view.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
