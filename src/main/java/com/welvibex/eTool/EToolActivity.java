/*
 * Runs the app's main screen: a sliding side menu whose item handlers choose a content section,
 * and a container where each section lives as a support fragment. setFragment is the hub. It finds
 * a section by a tag made from its id and creates and adds it on first use, otherwise it shows it.
 * It also hides the previous section, and the toggle flag decides whether to animate and whether
 * to slide the menu afterwards. Between onStart and onStop the activity listens for connectivity
 * changes, which recolor the action bar and choose between the online and the consulted FAQ
 * section through faqID. The shown section's id is saved with the instance state and resolved
 * again when the window attaches.
 */
package com.welvibex.eTool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.eTool.broadcastReceivers.ConnectivityListener;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.fragment.CatalogFragment;
import com.welvibex.eTool.fragment.ConsultedFaqFragment;
import com.welvibex.eTool.fragment.EditorialFragment;
import com.welvibex.eTool.fragment.FaqFragment;
import com.welvibex.eTool.fragment.FavoriteFragment;
import com.welvibex.eTool.fragment.MyDocumentsFragment;
import com.welvibex.eTool.fragment.SearchFragment;
import com.welvibex.eTool.fragment.SubstitutionFragment;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.FileUtil;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Locale;

/**
 * Implementing ConnectivityListener lets InternetConnectionReceiver call onConnectionStateChanged
 * while this activity is registered in onStart.
 */
public class EToolActivity extends SlidingFragmentActivity implements ConnectivityListener {
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Sentinel for currentSelectedMenuBarItem meaning no menu item has been highlighted yet;
	 * falseInit then skips re-highlighting.
	 */
	private static final int EMPTY_CHOICE = -1;
	private ViewGroup mainActivityContainer;
	/**
	 * Not looked up in getMenuBarItems; it is set only when selectQuickStartGuide runs, so it
	 * stays null until then and the unselect pass checks for that.
	 */
	protected TextView quickStartGuideItem;
	private TextView myDocsItem;
	private TextView catalogItem;
	private TextView faqItem;
	private TextView substitutionItem;
	private TextView searchItem;
	private TextView favoritesItem;
	Context context;
	/**
	 * The section currently shown in the container; setFragment hides it before showing another,
	 * and it is null until the first selection.
	 */
	private Fragment currentFragment;
	/**
	 * Filled only from the saved instance state; it stays 0 on a fresh start, which
	 * initDefaultView treats as nothing to restore.
	 */
	private int currentFragmentId;
	private int currentSelectedMenuBarItem = EMPTY_CHOICE;
	/**
	 * The FAQ section that selectFaq opens, flipped between the online and consulted variants by
	 * the network checks below.
	 */
	private int faqID = R.id.fragmentFaq;
	/**
	 * True means a switch happens without animation and slides the menu afterwards; false means
	 * animate and leave the menu alone. setFragment resets it to true after each call, so a false
	 * value lasts for one switch only.
	 */
	private boolean toggle = true;
	/**
	 * Compared in onConfigurationChanged to detect a language change.
	 */
	private Locale currentLocale;

	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate called");
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_etool);
		currentLocale = getResources().getConfiguration().locale;
		// The restored id is used only later, in initDefaultView, once the window is attached.
		if (savedInstanceState != null)
			currentFragmentId = savedInstanceState.getInt("CURRENT_FRAGMENT_ID");

		initSlidingMenu();
		initActionBar();

		// Hands this activity to the shared downloader held by the application.
		EToolApplication.getDocumentDownloader().seteToolActivity(this);

		// Container that showNotification adds banners to and removes them from.
		mainActivityContainer = (ViewGroup) findViewById(R.id.mainActivityContainer);
		XitiUtil.initXitiTag();
		DataBaseHelper.instance().copyDB();
	}

	private void initSlidingMenu() {
		Logger.d(TAG, "initSlidingMenu called");
		setBehindContentView(R.layout.notification);
		setBehindContentView(R.layout.slide_menu_bar);
		// Keeps the action bar fixed while the content slides.
		setSlidingActionBarEnabled(false);
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindWidthRes(R.dimen.slidingMenu_width);
		// With touch mode NONE on both sides, swipes do nothing; the menu moves only through
		// toggle and showMenu calls.
		sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// Must run after the behind view is set, since the item views are looked up inside it.
		getMenuBarItems();
	}

	/**
	 * Rebuilds the menu after a configuration change. The behind view is set from the layout
	 * again, so the item views are new instances. The cached fields are read again, and the last
	 * selected item is highlighted again by its stored id.
	 */
	private void falseInit() {
		Logger.d(TAG, "falseInit called");
		setBehindContentView(R.layout.slide_menu_bar);

		SlidingMenu sm = getSlidingMenu();
		sm.setBehindWidthRes(R.dimen.slidingMenu_width);
		sm.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		setActionBarHomeButton();
		getMenuBarItems();
		if (currentSelectedMenuBarItem != EMPTY_CHOICE) {
			setSelectedMenuBarItemBackgroundColor(getSlidingMenu().getMenu().findViewById(currentSelectedMenuBarItem));
		}
	}

	private void initActionBar() {
		Logger.d(TAG, "initActionBar called");
		// Passing null makes setActionBarBackground ask the receiver for the current network.
		setActionBarHomeButton();
		setActionBarBackground(null);
	}

	/**
	 * The home button is enabled only on API 14 and up; a press reaches onOptionsItemSelected as
	 * android.R.id.home.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionBarHomeButton() {
		Logger.d(TAG, "setActionBarHomeButton called");
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * Only a CONNECTED state gives the normal background; a null network from the receiver, or any
	 * other state, gives the disconnected one.
	 */
	private void setActionBarBackground(NetworkInfo networkInfo) {
		Logger.d(TAG, "setActionBarBackground called");
		if (networkInfo == null) {
			networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		}
		int backgroundId = ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) ? R.drawable.sde_actionbar
				: R.drawable.sde_actionbar_disconnected;
		Drawable goodDrawable = getResources().getDrawable(backgroundId);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(goodDrawable);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/**
	 * Only chooses which FAQ variant selectFaq will open later; the shown fragment is left as it
	 * is.
	 */
	private void setFaqOrConsultedFaqFragment(NetworkInfo networkInfo) {
		Logger.d(TAG, "setFaqOrConsultedFaqFragment called");
		if (networkInfo == null) {
			networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		}
		if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED))
			faqID = R.id.fragmentFaq;
		else
			faqID = R.id.consultedFragmentFaq;
	}

	/**
	 * Reacts to a live change. If the network is down and the online FAQ is on screen, it switches
	 * to the consulted FAQ with animation. Otherwise only faqID changes. For example, if the
	 * network comes back while the consulted FAQ is shown, faqID becomes fragmentFaq but the shown
	 * fragment stays until the user picks FAQ again.
	 */
	private void setFaqFragmentOnNetworkStatusChange(NetworkInfo networkInfo) {
		Logger.d(TAG, "setFaqFragmentOnNetworkStatusChange called");
		if (networkInfo == null) {
			networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		}
		if ((networkInfo != null) && (networkInfo.getState() != NetworkInfo.State.CONNECTED) && (currentFragment != null)
				&& currentFragment instanceof FaqFragment) {
			switchToConsultedFaq();
			faqID = R.id.consultedFragmentFaq;
		} else if (networkInfo == null && currentFragment != null && currentFragment instanceof FaqFragment) {
			switchToConsultedFaq();
		} else if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED)
			faqID = R.id.consultedFragmentFaq;
		else
			faqID = R.id.fragmentFaq;
	}

	/**
	 * Runs on each attach to the window, so the default selection is replayed every time.
	 */
	@Override
	public void onAttachedToWindow() {
		Logger.d(TAG, "onAttachedToWindow called");
		super.onAttachedToWindow();
		initDefaultView();
	}

	/**
	 * When a saved id exists, currentFragment is pointed back at the restored fragment so the
	 * coming switch hides it. Both FAQ fragments are hidden. The default menu item's click then
	 * selects a section as usual, and showMenu opens the menu.
	 */
	private void initDefaultView() {
		Logger.d(TAG, "initDefaultView called");
		if (currentFragmentId > 0) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			currentFragment = fragmentManager.findFragmentByTag(Integer.toString(currentFragmentId));
			Fragment fragToHide = fragmentManager.findFragmentByTag(Integer.toString(R.id.fragmentFaq));
			if (fragToHide != null) {
				fragmentManager.beginTransaction().hide(fragToHide).commit();
			}
			fragToHide = fragmentManager.findFragmentByTag(Integer.toString(R.id.consultedFragmentFaq));
			if (fragToHide != null) {
				fragmentManager.beginTransaction().hide(fragToHide).commit();
			}
		}
		findViewById(getDefaultSelectedMenuItemId()).performClick();
		showMenu();
	}

	/**
	 * Subclasses can override this to start on a different menu item.
	 */
	protected int getDefaultSelectedMenuItemId() {
		Logger.d(TAG, "getDefaultSelectedMenuItemId called");
		return R.id.menuBar_catalog_item;
	}

	@Override
	protected void onStart() {
		Logger.d(TAG, "onStart called");
		super.onStart();
		InternetConnectionReceiver.registerConnectivityListener(this);
		// The same network snapshot drives the FAQ choice, the action bar color and the documents
		// section, so all three agree.
		NetworkInfo networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		setFaqOrConsultedFaqFragment(networkInfo);
		setActionBarBackground(networkInfo);
		if (currentFragment instanceof MyDocumentsFragment)
			((MyDocumentsFragment) currentFragment).onConnectionStateChanged(networkInfo);
	}

	@Override
	protected void onStop() {
		Logger.d(TAG, "onStop called");
		super.onStop();
		// Pairs with the registration in onStart, so no connectivity callbacks arrive while the
		// activity is stopped.
		InternetConnectionReceiver.unRegisterConnectivityListener(this);
	}

	@Override
	public void onConnectionStateChanged(NetworkInfo networkInfo) {
		Logger.d(TAG, "onConnectionStateChanged called");
		setActionBarBackground(networkInfo);
		setFaqFragmentOnNetworkStatusChange(networkInfo);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, "onConfigurationChanged called");
		// A locale change ends the whole process here; only other changes go on to rebuild the
		// menu.
		if (!newConfig.locale.equals(currentLocale))
			System.exit(0);
		currentLocale = getResources().getConfiguration().locale;
		super.onConfigurationChanged(newConfig);
		falseInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.d(TAG, "onOptionsItemSelected called");
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button slides the menu open or closed.
			toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * If no fragment is tagged with this id, setFragment's unknown-id branch shows the current
	 * section again and returns without toggling the menu. The clicked item is still highlighted.
	 */
	public void selectMyProductList(View view) {
		Logger.i(TAG, "selectMyProductList called");
		setFragment(R.id.fragmentMyProducts);
		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectMyDocs(View view) {
		Logger.i(TAG, "selectMyDocs called");
		setFragment(R.id.fragmentMyDocs);
		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectCatalog(View view) {
		Logger.i(TAG, "selectCatalog called");
		setFragment(R.id.fragmentCatalog);

		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectSearch(View view) {
		Logger.i(TAG, "selectSearch called");

		setFragment(R.id.fragmentSearch);

		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectFaq(View view) {
		Logger.i(TAG, "selectFaq called");
		// Setting toggle to true makes this switch unanimated and slides the menu closed
		// afterwards, whatever a previous call left behind.
		toggle = true;
		setFragment(faqID);
		setSelectedMenuBarItemBackgroundColor(view);
	}

	/**
	 * Called without a menu view, so the highlight is left unchanged; toggle set to false animates
	 * the switch and leaves the menu where it is.
	 */
	public void switchToFaq() {
		Logger.i(TAG, "switchToFaq called");
		faqID = R.id.fragmentFaq;
		toggle = false;
		setFragment(R.id.fragmentFaq);
	}

	public void switchToConsultedFaq() {
		Logger.i(TAG, "switchToConsultedFaq called");
		faqID = R.id.consultedFragmentFaq;
		toggle = false;
		setFragment(R.id.consultedFragmentFaq);
	}

	public void selectSubstitution(View view) {
		Logger.i(TAG, "selectSubstitution called");

		setFragment(R.id.fragmentSubstitution);
		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectQuickStartGuide(View view) {
		Logger.i(TAG, "selectQuickStartGuide called");

		setFragment(R.id.fragmentEditorial);
		// Kept so that the unselect pass can also clear this item.
		quickStartGuideItem = (TextView) view;
		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectSettings(View view) {
		Logger.i(TAG, "selectSettings called");
		setFragment(R.id.fragmentSettings);
		setSelectedMenuBarItemBackgroundColor(view);
	}

	public void selectMyFavorites(View view) {
		Logger.i(TAG, "selectFavorites called");
		setFragment(R.id.fragmentMyFavorites);
		setSelectedMenuBarItemBackgroundColor(view);
	}

	/**
	 * Each call inflates a new banner and inserts it as the container's first child, so several
	 * calls stack several banners. Both buttons remove their own banner; the open button then
	 * opens the downloaded PDF for doc.
	 */
	public void showNotification(Spanned message, final DocumentModel doc) {
		Logger.d(TAG, "showNotification called");
		// The false argument inflates with the container's layout params without attaching, so
		// addView below controls the position.
		final ViewGroup downloadNotificationLay = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.notification,
				mainActivityContainer, false);
		((TextView) downloadNotificationLay.findViewById(R.id.notificationMessageTextView)).setText(message);
		downloadNotificationLay.findViewById(R.id.closeNofitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mainActivityContainer.removeView(downloadNotificationLay);
			}
		});
		downloadNotificationLay.findViewById(R.id.openDocumentBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mainActivityContainer.removeView(downloadNotificationLay);
				FileUtil.openPdfDocument(context, doc.getTitle(), EToolApplication.getDocumentDownloader()
						.getDownloadedDocument(doc));
			}
		});
		mainActivityContainer.addView(downloadNotificationLay, 0);
	}

	/**
	 * Switches the visible section to the one for newFragmentId. Fragments are hidden and shown
	 * rather than replaced, so each section keeps its state. Each hide, add or show is committed
	 * as its own transaction.
	 */
	private void setFragment(int newFragmentId) {
		Logger.d(TAG, "setFragment called with fragment id: " + newFragmentId);
		Logger.d(TAG, "FRAGMENT ID - fragmentCatalog: " + R.id.fragmentCatalog);
		Logger.d(TAG, "FRAGMENT ID - consultedFragmentFaq: " + R.id.consultedFragmentFaq);
		Logger.d(TAG, "FRAGMENT ID - fragmentFaq: " + R.id.fragmentFaq);
		Fragment newFragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag is the decimal string of the id; null means this section has not been added yet.
		newFragment = fragmentManager.findFragmentByTag(Integer.toString(newFragmentId));
		// Picking the section that is already current skips the switch but still reaches the menu
		// toggle below. For example, choosing the catalog while it is shown only slides the menu.
		if (currentFragment == null || !currentFragment.equals(newFragment)) {
			if (currentFragment != null) {
				Logger.d(TAG, "CURRENT FAGMENT ID: " + currentFragment.getId());
				// Leaving the quick start guide removes its spinner and pauses its video.
				if (currentFragment instanceof EditorialFragment) {
					((EditorialFragment) currentFragment).removeActionBarSpinner();
					((EditorialFragment) currentFragment).pauseVideo();
				}
				if (newFragmentId != R.id.fragmentSearch && currentFragment instanceof SearchFragment) {
				}

				if (!toggle)
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.anim_enter_right, R.anim.anim_leave_right).hide(currentFragment)
							.commit();
				else
					fragmentManager.beginTransaction().hide(currentFragment).commit();
			}
			// Sections are built lazily, once per id. Only some of them mark a page with XitiUtil
			// on creation; the FAQ and substitution sections do not.
			if (newFragment == null) {
				Logger.d(TAG, "setFragment: null fragment");
				if (newFragmentId == R.id.fragmentMyDocs) {
					newFragment = new MyDocumentsFragment();
					XitiUtil.markPage("MyDocuments");
				} else if (newFragmentId == R.id.fragmentCatalog) {
					newFragment = new CatalogFragment();
					XitiUtil.markPage("Home");
				} else if (newFragmentId == R.id.fragmentFaq) {
					newFragment = new FaqFragment();
				} else if (newFragmentId == R.id.consultedFragmentFaq) {
					newFragment = new ConsultedFaqFragment();
				} else if (newFragmentId == R.id.fragmentEditorial) {
					newFragment = new EditorialFragment();
					XitiUtil.markPage("QuickStartGuide");
				} else if (newFragmentId == R.id.fragmentSearch) {
					newFragment = new SearchFragment();
					XitiUtil.markPage("Search");
				} else if (newFragmentId == R.id.fragmentMyFavorites) {
					newFragment = new FavoriteFragment();
					XitiUtil.markPage("Favorites");
				} else if (newFragmentId == R.id.fragmentSubstitution) {
					newFragment = new SubstitutionFragment();
				} else {
					// No section for this id: the current one is shown again.
					if (currentFragment != null)
						fragmentManager.beginTransaction().show(currentFragment).commit();
					toggle = true;
					return;
				}
				// The tag written here is what later lookups, initDefaultView and
				// onSaveInstanceState rely on.
				if (!toggle)
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.anim_enter_right, R.anim.anim_leave_right)
							.add(R.id.fragmentContainer, newFragment, Integer.toString(newFragmentId)).commit();
				else
					fragmentManager.beginTransaction()
							.add(R.id.fragmentContainer, newFragment, Integer.toString(newFragmentId)).commit();
			} else {
				Logger.d(TAG, "setFragment: there is some fragment");
				if (!toggle)
					fragmentManager.beginTransaction()
							.setCustomAnimations(R.anim.anim_enter_right, R.anim.anim_leave_right).show(newFragment)
							.commit();
				else
					fragmentManager.beginTransaction().show(newFragment).commit();
				// The casts hold because each tag was attached to the matching class when the
				// fragment was created above.
				if (newFragmentId == R.id.fragmentMyDocs) {
					((MyDocumentsFragment) newFragment).refreshData();
					XitiUtil.markPage("MyDocuments");
				} else if (newFragmentId == R.id.fragmentFaq) {
				} else if (newFragmentId == R.id.consultedFragmentFaq) {
					((ConsultedFaqFragment) newFragment).reInitList();
				} else if (newFragmentId == R.id.fragmentCatalog) {
					XitiUtil.markPage("Home");
				} else if (newFragmentId == R.id.fragmentEditorial) {
					((EditorialFragment) newFragment).reShowActionBarSpinner();
					XitiUtil.markPage("QuickStartGuide");
				} else if (newFragmentId == R.id.fragmentSearch) {
					((SearchFragment) newFragment).reloadDataIfNeeded();
					XitiUtil.markPage("Search");
				} else if (newFragmentId == R.id.fragmentMyFavorites) {
					XitiUtil.markPage("Favorites");
				}
			}
			currentFragment = newFragment;
		}
		// Slides the menu after a switch requested from the menu; the reset below makes true the
		// default for the next call.
		if (toggle) {
			toggle();
		}
		toggle = true;
	}

	public Fragment getCurrentFragment() {
		Logger.d(TAG, "getCurrentFragment called");
		return currentFragment;
	}

	/**
	 * unselectAllMenuItemsBackgroundColor uses these six views without null checks, so the behind
	 * layout must contain every one of these ids.
	 */
	protected void getMenuBarItems() {
		Logger.d(TAG, "getMenuBarItems called");
		myDocsItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_myDocs_item);
		catalogItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_catalog_item);
		searchItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_search_item);
		faqItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_faq_item);
		substitutionItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_substitution_item);
		favoritesItem = (TextView) getSlidingMenu().getMenu().findViewById(R.id.menuBar_favorite_item);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setSelectedMenuBarItemBackgroundColor(View view) {
		Logger.d(TAG, "setSelectedMenuBarItemBackgroundColor called");
		// The stored id lets falseInit highlight the same item again after the menu is rebuilt.
		currentSelectedMenuBarItem = view.getId();
		Drawable greenColor = getResources().getDrawable(R.drawable.menu_bar_item_color_bg);
		// Clearing every item first, then painting the clicked one, leaves exactly that item
		// highlighted.
		unselectAllMenuItemsBackgroundColor();
		// setBackground exists from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(greenColor);
		else
			view.setBackgroundDrawable(greenColor);
	}

	protected void unselectAllMenuItemsBackgroundColor() {
		Logger.d(TAG, "unselectAllMenuItemsBackgroundColor called");
		int color = getResources().getColor(R.color.menuBarUnselectedItemBackgroundColor);
		myDocsItem.setBackgroundColor(color);
		catalogItem.setBackgroundColor(color);
		searchItem.setBackgroundColor(color);
		faqItem.setBackgroundColor(color);
		substitutionItem.setBackgroundColor(color);
		favoritesItem.setBackgroundColor(color);
		if (quickStartGuideItem != null)
			quickStartGuideItem.setBackgroundColor(color);
	}

	/**
	 * Changes which fragment the next setFragment call will hide.
	 */
	public void setCurrentFragment(Fragment currentFragment) {
		this.currentFragment = currentFragment;
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.d(TAG, "onSaveInstanceState called");
		super.onSaveInstanceState(savedInstanceState);
		// Integer.parseInt needs a decimal tag, which holds for fragments added by setFragment; a
		// fragment given through setCurrentFragment with another tag would make it throw.
		if (currentFragment != null) {
			// The section id is the fragment's tag; onCreate reads it back and initDefaultView
			// resolves it with findFragmentByTag. With no current fragment nothing is saved, so the
			// id reads as 0.
			savedInstanceState.putInt("CURRENT_FRAGMENT_ID", Integer.parseInt(currentFragment.getTag()));
			Logger.d(TAG, "Current Fragment id: " + currentFragment.getId());
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Back key opens a closed menu and finishes the activity when the menu is already
		// open; true marks the key as consumed.
		boolean isOpen = getSlidingMenu().isMenuShowing();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isOpen) {
				toggle();
			} else {
				finish();
			}
			return true;
		}
		// Keys other than Back go to the default handling.
		return super.onKeyUp(keyCode, event);
	}
}
