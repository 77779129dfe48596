package com.welvibex.eTool.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.BusinessAndFunctionsListViewController;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.controller.FamilyAndRangeListViewController;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogBusinessAndFunctionsListViewAdapter;
import com.welvibex.eTool.ui.CatalogFamiliesAndRangesListViewAdapter;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;

/**
 * Hosts the catalog as a stack of up to three views: businesses and functions at index 0, families
 * and ranges at 1, documents and products at 2, each added when an item in the view below is
 * clicked.
 */
public class CatalogFragment extends Fragment
{
    /**
     * Logger category
     */
    private final String LOG_TAG = getClass().getSimpleName();

    private ViewGroup container;

    /**
     * Main layour that can be slide and symbolize a stack behavior of views
     */
    private StackLayout stackLayout;

    /**
     * First view in the stack : list of buisness and functions
     */
    private BusinessAndFunctionsListViewController businessAndFunctionsListViewController;

    /**
     * Second view in the stack : list of families and ranges. This view is
     * added only after that the user made a clic on a function
     */
    private FamilyAndRangeListViewController familyAndRangesListViewController;

    /**
     * Third view in the stack : list of docs and products. This view is added
     * only after that the user made a clic on a range
     */
    private DocumentsAndProductsViewController documentsAndProductsViewController;

    // A reference to the calling activity.
    private EToolActivity mactivity;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be an EToolActivity, otherwise this cast throws ClassCastException.
        mactivity = (EToolActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Kept so the controllers created later from click listeners get the same parent
        // container.
        this.container = container;
        // Inflate the layout for this fragment
        stackLayout = (StackLayout) inflater.inflate(
                R.layout.stack_sliding_layout, null, false);
        businessAndFunctionsListViewController = new BusinessAndFunctionsListViewController(
                this.getActivity(), this.container);
        stackLayout.addView(
                businessAndFunctionsListViewController
                        .getBusinessAndFunctionsLayout(), 0,
                stackLayout.generateLayoutParams(true, true));
        // Wires clicks on the first list so that choosing a function pushes the families and
        // ranges view at index 1.
        addOnItemClickAction(businessAndFunctionsListViewController
                .getBusinessAndFunctionsListView(), 0);

        // Set the Fragment Handler to the first view
        businessAndFunctionsListViewController
                .setFragmentHandler(messageHandler);

        return stackLayout;
    }

    /**
     * Handler of CatalogFragment's Messages
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The no-argument Handler is bound to the looper of the thread that created the
            // fragment, so messages are handled on that thread.
            switch (msg.what)
            {
            // Simulates a click on position 1 of the first list with no view and id 0; it only
            // opens a second view if the item there is a FunctionModel.
            case 0:
                // Click on the item at position 1 of the first list
                businessAndFunctionsListViewController
                    .getBusinessAndFunctionsListView().performItemClick(null, 1, 0);
                break;
            default:
                break;
            }
        };
    };

    /**
     * Add an onItemClick action for the listview defined by the
     * aPositionInStack.
     * 
     * @param aListView
     *            any list view
     * 
     * @param aPositionInStack
     *            the position in the stack layout of the list view where the
     *            action will add.
     */
    private void addOnItemClickAction(ListView aListView,
            final int aPositionInStack)
    {
        Logger.d(LOG_TAG, "addOnItemClickAction() entry - positionInStack : "
                + aPositionInStack);

        // If view = businessAndFunctionsListViewController
        if (aPositionInStack == 0)
        {
            aListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    // The list's adapter must be a CatalogBusinessAndFunctionsListViewAdapter, or
                    // the cast in the next statement throws.
                    Object selectedObject = parent.getItemAtPosition(position);
                    // Get the business title associated to the selected function
                    String businessTitleForThisFunction = ((CatalogBusinessAndFunctionsListViewAdapter) parent
                            .getAdapter()).getBusinessTitleForThisFunction(position);

                    // The business title is read for every click, but only a FunctionModel item
                    // opens a new view; other rows are ignored.
                    if (selectedObject instanceof FunctionModel)
                    {
                        Logger.d(LOG_TAG,
                                "onItemClick() entry - positionInStack : "
                                        + aPositionInStack);
                        FunctionModel function = (FunctionModel) selectedObject;

                        XitiUtil.markPage(String.format("function::%s",
                                function.getName()));

                        // add families and ranges list view, and given the
                        // title business
                        addViewInStack(aPositionInStack + 1, function, businessTitleForThisFunction);
                    }
                }
            });
        }
        // If view = familyAndRangesListViewController
        else if (aPositionInStack == 1)
        {
            aListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    Object selectedObject = parent.getItemAtPosition(position);

                    String familyTitle = ((CatalogFamiliesAndRangesListViewAdapter) parent.getAdapter()).getFamilyTitle(position);
                    // Only RangeModel items open the documents and products view, with the family
                    // title passed along as its title.
                    if (selectedObject instanceof RangeModel)
                    {
                        Logger.d(LOG_TAG,
                                "onItemClick() entry - positionInStack : "
                                        + aPositionInStack);
                        RangeModel range = (RangeModel) selectedObject;

                        XitiUtil.markPage(String.format("Range::%s",
                                range.getName()));

                        // add the documentsAndProductsViewController view, and
                        // given the family Title
                        addViewInStack(aPositionInStack + 1, range, familyTitle);
                    }
                }
            });
        }
    }

    /**
     * Dynamically add a view in the stack
     * 
     * @param aPositionInStack
     *            the position in the stack of the added view. Concretly, if
     *            the value is 1 that means the first OnItemClickListener in
     *            businessAndFunctionsListView added the {@link #familyAndRangesListViewController}
     * @param aBindedModel
     *            the model on which the new created view depends: a function
     *            at position 1, a range at position 2.
     * @param aTitle
     *            the title given to the new view
     */
    private void addViewInStack(int aPositionInStack,
            AbstractModel aBindedModel, String aTitle)
    {
        // Index 1 expects a FunctionModel, since the model is cast to read its name; index 2 hands
        // the model to the controller as it is. Other positions add nothing.
        if (aPositionInStack == 1)
        {
            familyAndRangesListViewController = new FamilyAndRangeListViewController(
                    mactivity, this.container);
            familyAndRangesListViewController.setData(aBindedModel.getId(),
                    ((FunctionModel) aBindedModel).getName(), aTitle);
            stackLayout.addView(familyAndRangesListViewController
                    .getFamiliesAndRangesLayout(), aPositionInStack,
                    stackLayout
                            .generateLayoutParams(false, true, "0.;0.5;1.", 1));
            // The new list gets its listener here, so ranges become clickable only after a
            // function was chosen.
            addOnItemClickAction(familyAndRangesListViewController
                    .getFamiliesAndRangesListView(), aPositionInStack);
        }
        else if (aPositionInStack == 2)
        {
            documentsAndProductsViewController = new DocumentsAndProductsViewController(
                    (EToolActivity) this.getActivity(), this.container);
            documentsAndProductsViewController.setData(aBindedModel, aTitle);
            // The third view gets no item click listener, so the stack never grows past index 2.
            stackLayout.addView(documentsAndProductsViewController.getView(),
                    aPositionInStack, stackLayout.generateLayoutParams(false,
                            false, "0.;0.5;1.", 1));
        }
    }
}
