/*
 * Shows the FAQs stored in the local database (read through FaqAdapter) as a list, lets the user
 * delete entries in an edit mode, and swaps the list for a detail page when a row is tapped.
 * onCreateView builds the views and fills the list. onStart and onStop register and unregister
 * with InternetConnectionReceiver, so the search button is enabled only while a network is
 * connected. onResume reloads the list and leaves edit mode. The detail page temporarily replaces
 * the children of consultedFaqContent; they are kept in tmpViewList and put back by the back
 * button. Attachments are opened as PDFs in an external app, either directly or from a popup list.
 */
package com.welvibex.eTool.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.R;
import com.welvibex.eTool.broadcastReceivers.ConnectivityListener;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.database.adapter.FaqAdapter;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.ui.FaqListAdapter;
import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConsultedFaqFragment extends Fragment implements ConnectivityListener {
    /**
     * getSimpleName gives the runtime class name without its package, used as the tag for every
     * log call here.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    private StackLayout mainStackLay;
    private LinearLayout consultedFaqFragmentLay;
    private LinearLayout consultedFaqContent, faqDetails;
    private TextView consultedFaqLabel;
    private ListView consultedFaqList;
    private ProgressDialog loadInfo;
    private Button searchButton, editButton;
    private PopupWindow fileRefPopup;
    private View pview;
    private RelativeLayout faqDetailsRL;
    /**
     * Whether trash buttons are showing; toggleEdit flips it, and reInitList() clears it whenever
     * the list is reloaded outside edit mode.
     */
    private boolean isEdit = false;
    private FaqListAdapter listAdapter;
    /**
     * Holds the children of consultedFaqContent while the detail page is shown, in their original
     * order, so the back button can re-add them at the same indexes.
     */
    private List<View> tmpViewList = new ArrayList<View>();
    private FaqAdapter faqAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stack layout is only passed as the parent when inflating the FAQ layout so its
        // layout params resolve; the view returned to the framework is consultedFaqFragmentLay.
        mainStackLay = (StackLayout) inflater.inflate(R.layout.fragment_with_tab, null, false);
        consultedFaqFragmentLay = (LinearLayout) inflater.inflate(R.layout.faq_consulted, mainStackLay, false);
        consultedFaqContent = (LinearLayout) consultedFaqFragmentLay.findViewById(R.id.consultedFaqContent);
        consultedFaqList = (ListView) consultedFaqFragmentLay.findViewById(R.id.consultedFaqList);
        searchButton = (Button) consultedFaqFragmentLay.findViewById(R.id.searchButton);
        editButton = (Button) consultedFaqFragmentLay.findViewById(R.id.editButton);
        consultedFaqLabel = (TextView) consultedFaqFragmentLay.findViewById(R.id.faqConsultedLabel);
        // The popup content and the detail page are inflated once and reused on every opening, so
        // their listeners and contents are replaced each time rather than rebuilt.
        pview = inflater.inflate(R.layout.popup_center, null, false);
        faqDetails = (LinearLayout) inflater.inflate(R.layout.faq_details, null, false);
        faqDetailsRL = (RelativeLayout) faqDetails.findViewById(R.id.faqDetailsRL);
        faqAdapter = new FaqAdapter();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EToolActivity) getActivity()).switchToFaq();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEdit();
            }
        });

        // The list is built before returning, because onStart and onResume both touch
        // searchButton, editButton and listAdapter.
        initList();
        return consultedFaqFragmentLay;
    }

    @Override
    public void onStart() {
        super.onStart();
        InternetConnectionReceiver.registerConnectivityListener(this);
        NetworkInfo networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
        // Applies the current state at once instead of waiting for the next broadcast, so the
        // search button is correct as soon as the fragment shows.
        onConnectionStateChanged(networkInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so the receiver stops calling back into a
        // fragment that is no longer visible.
        InternetConnectionReceiver.unRegisterConnectivityListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment resumes, so entries added or removed
        // elsewhere appear and edit mode is reset.
        reInitList();
    }

    private void initList() {
        consultedFaqList = (ListView) consultedFaqFragmentLay.findViewById(R.id.consultedFaqList);
        listAdapter = new FaqListAdapter(getActivity(), this);
        consultedFaqList.setAdapter(listAdapter);
        listAdapter.setFaqList(faqAdapter.getAllFaqs());
        // The label is the row count followed by a localized text; with 3 stored FAQs it reads "3
        // " plus that text.
        consultedFaqLabel.setText(listAdapter.getCount() + " "
                + getActivity().getString(R.string.consulted_faq));

        consultedFaqList.setOnItemClickListener(onRowClickListener);
    }

    private AdapterView.OnItemClickListener onRowClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FaqModel faq = (FaqModel) listAdapter.getItem(position);
            findFaqDetails(faq);
        }
    };

    /**
     * Full reset: leaves edit mode and reloads the list in normal mode.
     */
    public void reInitList() {
        isEdit = false;
        Logger.d(LOG_TAG, "reInitList() called");
        reInitList(false);
    }

    /**
     * With editMode true, as after a deletion, the button keeps its "done" label and the adapter
     * is refilled in edit mode so trash buttons stay available.
     */
    public void reInitList(boolean editMode) {
        if (!editMode) {
            editButton.setText(getActivity().getString(R.string.edit));
        }
        Logger.d(LOG_TAG, "reInitList() called with isEdit: " + editMode);
        listAdapter.setFaqList(faqAdapter.getAllFaqs(), editMode);
        consultedFaqLabel.setText(listAdapter.getCount() + " "
                + getActivity().getString(R.string.consulted_faq));
    }

    /**
     * Refills the adapter with a copy of its own current items in edit mode, without reading the
     * database, so the rows are redrawn with edit controls.
     */
    public void reInitEditList() {
        Logger.d(LOG_TAG, "reInitEditList()");
        List<FaqModel> faqList = new ArrayList<FaqModel>();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            FaqModel faq = (FaqModel) listAdapter.getItem(i);
            faqList.add(faq);
        }
        listAdapter.setFaqList(faqList, true);
        consultedFaqLabel.setText(listAdapter.getCount() + " "
                + getActivity().getString(R.string.consulted_faq));
    }

    /**
     * Only the row views currently attached to the ListView are changed directly;
     * listAdapter.setEdit tells the adapter which state to use for rows it builds later.
     */
    private void toggleEdit() {
        if (isEdit) {
            // Leaving edit mode hides both the trash and confirm buttons on every visible row.
            for (int i = 0; i < consultedFaqList.getChildCount(); i++) {
                Button trashButton = (Button) consultedFaqList.getChildAt(i).findViewById(R.id.trashBtn);
                trashButton.setVisibility(View.GONE);
                Button confirmDeleteBtn = (Button) consultedFaqList.getChildAt(i).findViewById(R.id.confirmDeleteBtn);
                confirmDeleteBtn.setVisibility(View.GONE);
            }
            editButton.setText(getActivity().getString(R.string.edit));
            isEdit = false;
            listAdapter.setEdit(false);
        } else {
            isEdit = true;
            editButton.setText(getActivity().getString(R.string.done));
            // For example, with the first visible position 5, child 2 is item 7, which is the FAQ
            // its buttons delete.
            for (int i = 0; i < consultedFaqList.getChildCount(); i++) {
                // Child i shows the row at the first visible position plus i.
                final FaqModel faq = (FaqModel) listAdapter.getItem(consultedFaqList.getFirstVisiblePosition() + i);
                final Button confirmDeleteBtn = (Button) consultedFaqList.getChildAt(i).findViewById(R.id.confirmDeleteBtn);
                confirmDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the row from the database, then reloads in edit mode; isEdit
                        // stays true, so the next tap on editButton leaves edit mode.
                        faqAdapter.deleteFaq(faq);
                        reInitList(true);
                    }
                });
                Button trashButton = (Button) consultedFaqList.getChildAt(i).findViewById(R.id.trashBtn);
                trashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one confirm button is open at a time: opening one closes all the
                        // others, while tapping the same trash button again just closes its own.
                        if (confirmDeleteBtn.getVisibility() == View.GONE) {
                            for (int i = 0; i < consultedFaqList.getChildCount(); i++) {
                                consultedFaqList.getChildAt(i).findViewById(R.id.confirmDeleteBtn).setVisibility(View.GONE);
                            }
                            // Kept in the models too, for rows built again when scrolled back.
                            for (int i = 0; i < listAdapter.getCount(); i++) {
                                ((FaqModel) listAdapter.getItem(i)).setCurrentlySelected(false);
                            }
                            faq.setCurrentlySelected(true);
                            confirmDeleteBtn.setVisibility(View.VISIBLE);
                        } else {
                            confirmDeleteBtn.setVisibility(View.GONE);
                            faq.setCurrentlySelected(false);
                        }
                    }
                });
                trashButton.setVisibility(View.VISIBLE);
            }
            listAdapter.setEdit(true);
        }
    }

    public FaqAdapter getFaqAdapter() {
        return faqAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Replaces the list screen with the detail page for faqModel; the back button wired at the end
     * restores the saved views.
     */
    private void findFaqDetails(final FaqModel faqModel) {
        Logger.d(LOG_TAG, "findFaqDetails");
        for (int i = 0; i < consultedFaqContent.getChildCount(); i++) {
            View view = consultedFaqContent.getChildAt(i);
            tmpViewList.add(view);
        }

        consultedFaqContent.removeAllViews();

        final WebView faqWebView = (WebView) faqDetails.findViewById(R.id.faqWebView);
        faqWebView.getSettings().setBuiltInZoomControls(true);
        faqWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links ending in .pdf in either case are handed to an external PDF viewer; any
                // failure to find one is only logged.
                if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.w(LOG_TAG, "No application to open the PDF");
                    }
                }
                // Returns true for every URL, so the WebView never navigates away from the FAQ
                // content; links not ending in .pdf do nothing.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Called for each resource, but addLoader only creates a dialog when none is
                // showing, so a page with many resources shows one dialog.
                addLoader();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoader();
            }
        });

        Button backButton = (Button) faqDetails.findViewById(R.id.backButton);
        final Button faqDetailsAttachmentsBtn = (Button) faqDetails.findViewById(R.id.attachmentsButton);

        backButton.setText(getActivity().getString(R.string.faqResults));

        TextView faqIdTV = (TextView) faqDetails.findViewById(R.id.faqDetailsId);

        // The HTML comes from FaqFragment.loadFaqContent and is loaded with an empty base URL and
        // an empty history URL.
        faqWebView.loadDataWithBaseURL("", FaqFragment.loadFaqContent(faqModel), "text/html", "utf-8", "");

        faqIdTV.setText(faqModel.getId());

        final List<String> attachments = faqModel.getAttachments();
        // Null and empty attachment lists both hide the button; one attachment opens directly; two
        // or more open a popup to choose from.
        if (attachments != null && attachments.size() > 0) {
            // The button text is a format string that takes the attachment count, for example 2
            // for two files.
            faqDetailsAttachmentsBtn.setText(getActivity().getString(R.string.faqAttachments, attachments.size()));
            faqDetailsAttachmentsBtn.setVisibility(View.VISIBLE);
            if (attachments.size() == 1) {
                faqDetailsAttachmentsBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String pathToFile = attachments.get(0);

                        Logger.d(LOG_TAG, "ATTACHMENT to open: " + pathToFile);

                        File file = new File(pathToFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                        // NO_HISTORY keeps the viewer activity off the back stack once the user
                        // leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.w(LOG_TAG, "No application to open the PDF");
                        }
                    }
                });
            } else {
                faqDetailsAttachmentsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addPopUpWithFiles(attachments);
                    }

                });
            }
        } else {
            faqDetailsAttachmentsBtn.setVisibility(View.GONE);
        }

        // Index 0 puts the detail page first; consultedFaqContent is empty at this point, so it is
        // the only child.
        consultedFaqContent.addView(faqDetails, 0);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the detail page, then re-adds the saved views at their old indexes and
                // clears the saved list.
                consultedFaqContent.removeAllViews();

                for (int i = 0; i < tmpViewList.size(); i++) {
                    View view = tmpViewList.get(i);
                    consultedFaqContent.addView(view, i);
                }
                tmpViewList.clear();
            }
        });
    }


    /**
     * Shows an indeterminate dialog with an empty title and the loading text, unless one is
     * already showing.
     */
    private void addLoader() {
        if (loadInfo == null
                || !loadInfo.isShowing()) {
            loadInfo = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true);
        }
    }

    public void hideLoader() {
        if (loadInfo != null) {
            if (loadInfo.isShowing()) {
                try {
                    loadInfo.dismiss();
                } catch (IllegalArgumentException e) {
                    // the dialog's window may already be detached
                }
            }
            // Cleared even when the dismiss failed, so the next addLoader creates a new dialog
            // instead of reusing a detached one.
            loadInfo = null;
        }
    }

    @Override
    public void onConnectionStateChanged(NetworkInfo newInfo) {
        // A null argument falls back to querying the receiver; if that is also null the device
        // counts as offline.
        if (newInfo == null) {
            newInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
        }
        // Any state other than CONNECTED disables search and greys its text; the colours are read
        // as strings from colour resources and parsed.
        if (newInfo == null || newInfo.getState() != NetworkInfo.State.CONNECTED) {
            searchButton.setEnabled(false);
            searchButton.setTextColor(Color.parseColor(getActivity().getString(R.color.lightGray)));
        } else if (newInfo == null) {
            searchButton.setEnabled(false);
            searchButton.setTextColor(Color.parseColor(getActivity().getString(R.color.lightGray)));
        } else {
            searchButton.setEnabled(true);
            searchButton.setTextColor(Color.parseColor(getActivity().getString(R.color.darkGray)));
        }
    }

    /**
     * Builds a new PopupWindow over the shared pview each time; passing true makes it focusable,
     * so it receives the back key handled below.
     */
    private void addPopUpWithFiles(final List<String> filePaths) {
        // create the popup window
        fileRefPopup = new PopupWindow(pview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView item_container = (ListView) pview.findViewById(R.id.item_container);
        // Clears the adapter left from the last popup before the new file list is set.
        item_container.setAdapter(null);
        // Gives the window a background, which PopupWindow needs before a touch outside it will
        // dismiss it.
        fileRefPopup.setBackgroundDrawable(new BitmapDrawable());
        // get a reference to the contentView
        View pvu = fileRefPopup.getContentView();
        // dismiss the popup on the back key
        pvu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    fileRefPopup.dismiss();
                }

                // Returns false so the key event is not consumed after the dismiss.
                return false;
            }
        });
        // collect the file names from the attachment paths
        List<String> fileNames = new ArrayList<String>();
        for (int i = 0; i < filePaths.size(); i++) {
            String path = filePaths.get(i);
            // Keeps the text after the last slash, so "/sdcard/docs/manual.pdf" shows as
            // "manual.pdf"; a path with no slash gives index -1 + 1 = 0 and is shown whole.
            String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
            fileNames.add(fileName);
        }
        // create the adapter
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(getActivity(), R.layout.file_refs_list_item, R.id.file_name, fileNames);
        item_container.setAdapter(itemAdapter);
        item_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View childView, int position, long id) {

                // fileNames was built in the same order as filePaths, so the clicked position
                // indexes the full path directly.
                String pathToFile = filePaths.get(position);

                Logger.d(LOG_TAG, "ATTACHMENT to open: " + pathToFile);
                File file = new File(pathToFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.w(LOG_TAG, "No application to open the PDF");
                }

            }
        });

        // show the popup at the top right, below the details header
        fileRefPopup.showAtLocation(faqDetails, Gravity.TOP | Gravity.RIGHT, 0, faqDetailsRL.getBottom() + faqDetailsRL.getHeight() + 60);
    }

    /**
     * Gives callers outside this fragment the ListView that holds the FAQ rows.
     */
    public ListView getConsultedFaqList() {
        return consultedFaqList;
    }
}
