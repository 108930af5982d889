/*
 * Hosts every newsstand screen in one fragment container and switches between them from the drawer
 * menu, the header buttons, back presses and network changes. Each open method sets the
 * header-button flags or calls nascondiMenu, then goes through apriFragment, which applies the
 * flags with refreshMenuButtons before replacing the container, either at once or after 350 ms.
 * Opening an issue checks a local download record first, then asks the server for authorization,
 * and may lead to a paywall dialog, a login dialog, a scalare use or an in-app purchase.
 * apriPaywall stores the issue details in bundlePaywall, and the login retry, usaScalare and
 * onActivityResult later read them back, so apriPaywall must have run first. The offline flag kept
 * in applicationDS decides whether the online newsstand or the offline archive is shown.
 */
package it.taldalor.edicola.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import it.db.ConfigurationDB;
import it.taldalor.analytics.DSAnalytics;
import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretrati;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.memoriaoccupata.MemoriaOccupata;
import it.taldalor.edicola.menu.MenuDrawer;
import it.taldalor.edicola.preferiti.Preferiti;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.edicola.views.PaywallDialogEdition;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.taldalor.flipper.Flipper;
import it.taldalor.gigya.GigyaHelper;
import it.taldalor.inapppurchase.InAppPurchases;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.PrefUtil;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.CheckNetworkConnection;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.auth.AuthIssueResponse;
import it.telnomex.rest.model.auth.PaywallData;
import it.telnomex.rest.model.auth.PaywallObject;
import it.telnomex.rest.model.menu.MenuItem;
import it.telnomex.rest.model.scalare.ScalareResponse;
import it.telnomex.rest.response.KabotoResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity so that getSupportFragmentManager can drive the single container
 * R.id.container_fragment and the dialogs added to it.
 */
public class EdicolaContainer extends FragmentActivity {
    private final String TAG = "EdicolaContainer";
    /**
     * Assigned in onCreate by casting getApplication(). It carries the offline flag, the
     * back-issue list and the service map that the methods below read.
     */
    public ApplicationDS applicationDS;
    public boolean isPurchased = false;
    public View loadingView;
    /**
     * The fragment most recently passed to apriFragment. It is assigned before any delayed commit,
     * and it receives results for request code 1001 in onActivityResult.
     */
    private Fragment mFragment;
    /**
     * Counts back presses made while the back stack is empty. Each counted press resets it to 0
     * after 2000 ms, so an exit needs two presses inside that window.
     */
    private int backpressedCount = 0;
    private View mBtnBack;
    public View mBtnDeleteAllPref;
    public ImageView mDeletePref;
    private View mBtnProfilo;
    private View mBtnArchivio;
    private View mBtnFavourite;
    private ArchivioArretrati archivioarretrati;
    private ImageView btnLogo;
    /**
     * These four flags are read only by refreshMenuButtons. The visualizza* setters change them
     * without redrawing, so the buttons change at the next refreshMenuButtons call, which
     * nascondiMenu and apriFragment make.
     */
    private boolean mVisualizzaProfilo = false;
    private boolean mVisualizzaArchivio = false;
    private boolean mVisualizzaBack = false;
    private boolean mVisualizzaPreferiti = false;
    private ImageView mBtnMenu;
    private Activity mActivity;
    public MenuDrawer mMenuDrawer;
    private InAppPurchases inAppPurchases = null;
    private GigyaHelper gigyaHelper;
    private CheckNetworkConnection checkConnection;
    private ImageView mBtnDrawerS;
    /**
     * The drawer index that the back button and onBackPressed highlight again. It starts at 1,
     * changes only on menu items whose id is null, and the logo button sets it back to 1.
     */
    private int menuPosition = 1;
    private PaywallDialogEdition paywallDialog;
    /**
     * Filled by apriPaywall with the issue that triggered the paywall, so that it can be opened
     * again after a login, a scalare use or a purchase.
     */
    private Bundle bundlePaywall;
    private String pricePaywall;
    private List<PaywallData> responsePaywall;
    /**
     * Set only when the login comes from the paywall. After a password login it tells onLoginDone
     * to retry the stored issue, and a password login or a logout clears it.
     */
    private boolean isFromPaywall = false;
    public LoginDialog loginDialog;
    private TextView textArchivio;
    /**
     * Dispatches drawer items by action string. Exact matches come before the prefix matches, and
     * an action that matches nothing opens no screen. Browser and webview actions pass the whole
     * string, for example "open.browser.news", which apriBrowser splits on dots.
     */
    private MenuDrawer.OnItemClick onItemClick = new MenuDrawer.OnItemClick() {
        @Override
        public void onClick(MenuItem item, int position) {
                if (item.getAction().equals("open.offline")) {
                    reloadEdicola();
                } else if (item.getAction().equals("open.home")) {
                    apriEdicola(false);
                } else if (item.getAction().startsWith("open.newspaper")) {
                    apriEdicolaSmartphone(item.getOrder());
                } else if (item.getAction().equals("open.arretrati")) {
                    apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_ONLINE, true);
                } else if (item.getAction().equals("open.archivio")) {
                    apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
                } else if (item.getAction().startsWith("open.webview")) {
                    apriWebChild(item.getAction());
                } else if (item.getAction().startsWith("open.browser")) {
                    apriBrowser(item.getAction());
                } else if (item.getAction().startsWith("open.profilo")) {
                    apriLogin();
                } else if (item.getAction().startsWith("open.preferiti")) {
                    apriPreferiti();
                } else if (item.getAction().startsWith("open.memoria")) {
                    apriMemoriaOccupata();
                }
            // Only items without an id become the position to restore on back, so items that carry
            // an id leave the earlier highlight in place.
            if (item.getId() == null) {
                menuPosition = position;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class declared for this app to be ApplicationDS, and
        // it must happen before anything reads applicationDS.
        applicationDS = (ApplicationDS) getApplication();
        setContentView(R.layout.activity_edicolacontainer);

        // On normal-size screens the orientation is locked to portrait. The same test later picks
        // the phone newsstand SEdicola over the tablet Edicola.
        if (Utility.isNormalScreen(getApplicationContext())) {
            Utility.lockOrientationPortrait(EdicolaContainer.this);
        }

        mActivity = this;
        // The purchase helper is created for this activity. Its callback only logs once the store
        // connection is ready, and onDestroy releases it.
        inAppPurchases = new InAppPurchases(mActivity, () -> {
            Log.d(TAG, "Purchases module connected!");
        });
        loadingView = findViewById(R.id.loading_view);
        ProgressBar progressBar = findViewById(R.id.progressBarEdicola);
        // Tints the indeterminate spinner light gray. The loading overlay that holds it is toggled
        // by showProgressBar and hideProgressBar.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        mBtnProfilo = findViewById(R.id.btn_profilo);

        mBtnArchivio = findViewById(R.id.btn_archivio);

        mBtnBack = findViewById(R.id.btn_back);
        mBtnMenu = findViewById(R.id.icon_menu);
        btnLogo = findViewById(R.id.btn_logo);
        mBtnFavourite = findViewById(R.id.btn_preferiti);
        textArchivio = findViewById(R.id.textArchivio);
        mBtnDrawerS = findViewById(R.id.btn_drawer_smartphone);
        mBtnDeleteAllPref = findViewById(R.id.btn_deleteAll_pref);
        mDeletePref = findViewById(R.id.btn_delete_pref);
        btnLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empties the back stack before switching to the root screen, then puts
                // menuPosition and the drawer highlight back to 1, where they start.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (Utility.isNormalScreen(mActivity)) {
                    apriEdicolaSmartphone(0);
                } else {
                    apriEdicola(false);
                }
                menuPosition = 1;
                mMenuDrawer.setSelectedItem(1);
            }
        });

        // Opens or closes the archive fragment's drawer. In this code only apriArchivioArretrati
        // makes this button visible, and that method also assigns archivioarretrati.
        mBtnDrawerS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                archivioarretrati.apriChiudiDrawer();
            }
        });

        // Opens the downloaded archive with the delayed, back-stacked transition and highlights
        // drawer item 2.
        mBtnArchivio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
                mMenuDrawer.setSelectedItem(2);
            }
        });

        mBtnProfilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriLogin();
            }
        });

        // Opens the favourites and highlights drawer item 4.
        mBtnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriPreferiti();
                mMenuDrawer.setSelectedItem(4);
            }
        });

        // Acts on back-stack depth. With more than two entries it only pops. With exactly two it
        // pops and swaps the back arrow for the menu icon, because one entry remains. With one
        // entry it pops without touching the icons, and with none it does nothing. Every case then
        // restores the drawer highlight.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
                    getSupportFragmentManager().popBackStack();
                } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                    getSupportFragmentManager().popBackStack();
                    mBtnBack.setVisibility(View.GONE);
                    mBtnMenu.setVisibility(View.VISIBLE);
                } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    getSupportFragmentManager().popBackStack();
                }
                mMenuDrawer.setSelectedItem(menuPosition);
            }
        });

        // The monitor starts in the online state unless the application is already flagged
        // offline, so its first report is compared with the real current mode.
        startCheckConnection(!applicationDS.isApplicationOffline());

        // The drawer must exist before the first screen opens, because apriEdicola and
        // apriEdicolaSmartphone end in checkUsername, which calls mMenuDrawer.
        mMenuDrawer = new MenuDrawer(this);
        mMenuDrawer.setOnItemClickListener(onItemClick);

        // Phones get the newsstand at newspaper position 0 and tablets get the non-animated
        // Edicola. Both fall back to the offline archive when the app is offline.
        if (Utility.isNormalScreen(this)) {
            apriEdicolaSmartphone(0);
        } else {
            apriEdicola(false);
        }
        hideProgressBar();

    }

    @Override
    protected void onResume() {
        mMenuDrawer.onResume();
        hideProgressBar();
        DSLog.e(TAG, "onResume");
        // When the application asks for a reload, the whole activity restarts through
        // reloadEdicola and does not resume in place.
        if (applicationDS.checkReload()) {
            reloadEdicola();
        }
        checkUsername();
        // The awake flag gates the connectivity callbacks in startCheckConnection. It is set true
        // here and in onRestart, and false in onStop and onDestroy, so changes seen in the
        // background are ignored.
        PrefUtil.getInstance().setIsAwake(true);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the drawer store its own state next to the activity's.
        mMenuDrawer.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops the connectivity monitor so that it no longer calls back into this finished
        // activity.
        if (checkConnection != null) {
            checkConnection.interrupt();
        }
        PrefUtil.getInstance().setIsAwake(false);
        inAppPurchases.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrefUtil.getInstance().setIsAwake(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PrefUtil.getInstance().setIsAwake(true);
    }

    /**
     * The listener reacts only to real transitions while the app is awake. Online restarts the
     * activity only if the app was flagged offline. Offline acts only if the app was flagged
     * online. For example, with the flag false an offline report sets it to true, then
     * apriEdicolaSmartphone(0) sees the flag and opens the offline archive.
     */
    private void startCheckConnection(boolean startOnline) {
        checkConnection = new CheckNetworkConnection(this, startOnline);
        checkConnection.setOnConnectionChangedListener(new CheckNetworkConnection.OnConnectionChanged() {
            @Override
            public void online() {
                if (applicationDS.isApplicationOffline() && PrefUtil.getInstance().getIsAwake()) {
                    applicationDS.setApplicationOffline(false);
                    reloadEdicola();
                }
            }

            @Override
            public void offline() {
                if (!applicationDS.isApplicationOffline() && PrefUtil.getInstance().getIsAwake()) {
                    applicationDS.setApplicationOffline(true);
                    mMenuDrawer.offline();
                    if (Utility.isNormalScreen(EdicolaContainer.this)) {
                        apriEdicolaSmartphone(0);
                    } else {
                        apriEdicola(false);
                    }
                    // The toast comes after the screen switch, so it appears over the offline
                    // archive.
                    Toast.makeText(EdicolaContainer.this, "Sei in Modalità Offline", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Hides the archive, profile and favourite buttons and redraws at once. The back arrow is
     * shown only while online, so offline screens keep the menu icon.
     */
    public void nascondiMenu() {
        mVisualizzaArchivio = false;
        mVisualizzaProfilo = false;
        mVisualizzaPreferiti = false;
        if (!applicationDS.isApplicationOffline()) {
            mVisualizzaBack = true;
        } else {
            mVisualizzaBack = false;
        }
        refreshMenuButtons();
    }

    /**
     * This setter and the next three only change flags. The caller relies on a later
     * refreshMenuButtons to show the result.
     */
    public void visualizzaPreferiti() {
        mVisualizzaPreferiti = true;
    }

    public void visualizzaProfilo() {
        mVisualizzaProfilo = true;
    }

    public void visualizzaArchivio() {
        mVisualizzaArchivio = true;
    }

    public void visualizzaMenu() {
        mVisualizzaBack = false;
    }

    /**
     * The profile button and the back arrow are never requested together through this call.
     */
    public void visualizzaBack() {
        mVisualizzaProfilo = false;
        mVisualizzaBack = true;
    }

    /**
     * Applies the four flags. The back arrow and the menu icon are always opposite, and the two
     * delete-favourite buttons are hidden every time, so a screen that needs them must show them
     * after this runs.
     */
    public void refreshMenuButtons() {
        if (mVisualizzaArchivio) {
            mBtnArchivio.setVisibility(View.VISIBLE);
        } else {
            mBtnArchivio.setVisibility(View.GONE);
        }

        if (mVisualizzaProfilo) {
            mBtnProfilo.setVisibility(View.VISIBLE);
            // On phones a visible profile button takes the place of the archive drawer toggle.
            if (Utility.isNormalScreen(getApplicationContext())) {
                mBtnDrawerS.setVisibility(View.GONE);
            }
        } else {
            mBtnProfilo.setVisibility(View.GONE);
        }

        if (mVisualizzaPreferiti) {
            mBtnFavourite.setVisibility(View.VISIBLE);
        } else {
            mBtnFavourite.setVisibility(View.GONE);
        }

        if (mVisualizzaBack) {
            mBtnMenu.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
        } else {
            mBtnBack.setVisibility(View.GONE);
            mBtnMenu.setVisibility(View.VISIBLE);
        }
        mDeletePref.setVisibility(View.GONE);
        mBtnDeleteAllPref.setVisibility(View.GONE);
    }

    /**
     * Opens the storage screen with the 350 ms animated transition on the back stack, then closes
     * the drawer and hides the phone drawer toggle.
     */
    private void apriMemoriaOccupata() {
        nascondiMenu();
        apriFragment(new MemoriaOccupata(), true, true);
        mMenuDrawer.chiudiMenu();
        if (Utility.isNormalScreen(getApplicationContext())) {
            mBtnDrawerS.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the archive fragment with its TYPE and, when back issues are loaded, the index of the
     * highlighted edition. A new fragment is created on every call and replaces archivioarretrati.
     */
    private void apriArchivioArretrati(ArchivioArretratiAdapter.Type type, boolean startItem) {
        nascondiMenu();
        archivioarretrati = new ArchivioArretrati();
        Bundle bundle = new Bundle();
        if (applicationDS.getArretrati() != null) {
            // Scans the editions of the first back-issue entry, so a non-null list is expected to
            // hold at least one entry. The last edition matching the highlighted name wins and no
            // match leaves 0. For example, editions A, B, C with B highlighted give selected_child
            // 1.
            int pos = 0;
            for (int i = 0; i < applicationDS.getArretrati().get(0).getEditions().size(); i++) {
                if (applicationDS.getArretrati().get(0).getEditions().get(i).getEdition().equals(
                        applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName())
                )) {
                    pos = i;
                }
            }

            bundle.putInt("selected_child", pos);
        }
        bundle.putSerializable("TYPE", type);
        archivioarretrati.setArguments(bundle);
        // With startItem true the archive arrives after 350 ms, animated, and on the back stack.
        // It always goes on the stack.
        apriFragment(archivioarretrati, startItem, true);
        // The drawer toggle is shown for the archive only on phones and hidden on tablets.
        if (Utility.isNormalScreen(getApplicationContext())) {
            mBtnDrawerS.setVisibility(View.VISIBLE);
        } else {
            mBtnDrawerS.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any open login dialog with a new one, wires its callbacks to the login helper, the
     * purchase helper and the paywall retry, and shows it. Each login path calls checkUsername so
     * the drawer shows the current user.
     */
    public void apriLogin() {
        mMenuDrawer.chiudiMenu();
        // Only one login dialog is kept. The old one is dismissed and the overlay cleared before
        // the new one is built.
        if (loginDialog != null) {
            loginDialog.dismiss();
            hideProgressBar();
        }
        loginDialog = new LoginDialog();
        gigyaHelper = GigyaHelper.getInstance(mActivity);



        loginDialog.setLoginCallback(new LoginDialog.LoginUserInterface() {
            @Override
            public void onLoginDone(String user, String pass) {
                gigyaHelper.normalLogin(user, pass, mActivity);
                checkUsername();
                // Only after a login started from the paywall, the stored issue is retried 2000 ms
                // later and the paywall is closed. isFromPaywall is cleared after every password
                // login, whatever the outcome.
                if (bundlePaywall != null && isFromPaywall){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The paywall is dismissed before the retry. apriIssue then asks for
                            // authorization again with the fresh login, so a still-unauthorized
                            // user can see the paywall once more.
                            paywallDialog.dismiss();
                            apriIssue(
                                    bundlePaywall.getString("NEWSPAPER"),
                                    bundlePaywall.getString("EDITION"),
                                    bundlePaywall.getString("ISSUE"),
                                    bundlePaywall.getString("ISSUE_DESCRIPTION"),
                                    bundlePaywall.getInt("POSITION")
                            );
                        }
                    }, 2000);
                }
                isFromPaywall = false;
            }

            @Override
            public void onFBLoginDone() {
                // Facebook and Twitter logins go through the same helper with a different provider
                // value.
                gigyaHelper.loginWithSocialService(GigyaHelper.Provider.FACEBOOK, mActivity);
                checkUsername();
            }

            @Override
            public void onGoogleLoginDone() {

            }

            @Override
            public void onTwitterLoginDone() {
                gigyaHelper.loginWithSocialService(GigyaHelper.Provider.TWITTER, mActivity);
                checkUsername();
            }

            @Override
            public void onDoLogout(LoginDialog.LogoutUserInterface logoutInterface) {
                // The dialog's logout callback is passed to the helper, which reports the outcome
                // to the dialog.
                gigyaHelper.logout(mActivity, logoutInterface);
                checkUsername();
                isFromPaywall = false;

            }

            // Shows the blocking overlay while purchases are restored. Success and failure both
            // end in alertErrore, which shows the message and hides the overlay. The login dialog
            // is dismissed right away, without waiting for the result.
            @Override
            public void onRestorePurchase() {
                showProgressBar();
                inAppPurchases.restorePurchases(new InAppPurchases.OnRestoreListener() {
                    @Override
                    public void onSuccess() {
                        alertErrore("Ripristino completato");
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure(String message) {
                        alertErrore(message);
                        hideProgressBar();
                    }
                });
                loginDialog.dismiss();
            }
        });

        // Shown under the tag "LoginDialog" through the support fragment manager.
        loginDialog.show(getSupportFragmentManager(), "LoginDialog");
        checkUsername();
    }

    /**
     * Opens the favourites at once, with no delay or animation, on the back stack, and hides the
     * phone drawer toggle if it was showing.
     */
    public void apriPreferiti() {
        nascondiMenu();
        mMenuDrawer.chiudiMenu();
        Preferiti preferiti = new Preferiti();
        if (mBtnDrawerS.getVisibility() == View.VISIBLE) {
            mBtnDrawerS.setVisibility(View.GONE);
        }
        apriFragment(preferiti, false, true);

    }

    /**
     * Online, numpos becomes the fragment's newspaper_position and the newsstand replaces the
     * container without a back-stack entry, so back from it leads toward the exit. Offline, the
     * archive opens on the stack after the 350 ms delay.
     */
    public void apriEdicolaSmartphone(int numpos) {
        if (!applicationDS.isApplicationOffline()) {
            SEdicola edicola = new SEdicola();
            Bundle bundle = new Bundle();
            bundle.putInt("newspaper_position", numpos);
            edicola.setArguments(bundle);
            apriFragment(edicola, false);
        } else {
            apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
        }

        checkUsername();
    }

    /**
     * Tablet counterpart of apriEdicolaSmartphone. The animate flag only chooses the delayed,
     * animated transition, and that transition does not add a back-stack entry.
     */
    public void apriEdicola(boolean animate) {
        if (!applicationDS.isApplicationOffline()) {
            apriFragment(new Edicola(), animate);
        } else {
            apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
        }
        checkUsername();
    }

    /**
     * Locks the logo button, shows archive and favourites on tablets or hides them on phones,
     * clears the drawer highlight, stops the connectivity monitor and replaces the container
     * without a stack entry.
     */
    private void apriEdicolaOffline() {
        btnLogo.setClickable(false);
        if (!Utility.isNormalScreen(this)) {
            mVisualizzaArchivio = true;
            mVisualizzaPreferiti = true;
            mVisualizzaProfilo = false;
        } else {
            nascondiMenu();
        }
        mMenuDrawer.setSelectedItem(-1);
        mMenuDrawer.chiudiMenu();
        checkConnection.interrupt();
        apriFragment(new EdicolaOffline(), false, false);
    }

    public void apriBrowser(String link) {
        // The third dot-separated part is the service action. For example, "open.browser.news"
        // gives "news". An action with fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] array = link.split("\\.");
        loadFromAction(array[2]);
    }

    /**
     * Looks up the action's URL on the network executor and opens the first result in an external
     * viewer on the UI thread. An empty result or a null first URL shows an error toast instead.
     */
    public void loadFromAction(String action) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                KabotoResponse response = CallAPI.getServiceUrl(mActivity, action);
                if (response.getResult().getData() != null && response.getResult().getData().size() > 0
                        && response.getResult().getData().get(0).getUrl() != null) {
                        String url = response.getResult().getData().get(0).getUrl();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Menu entry point. The link is passed as a service action, and the drawer highlight is left
     * as it is.
     */
    public void apriWebChild(String link) {
        apriWebChild(link, false, false);
    }

    public void apriWebChild(String link, boolean isUrl, boolean isHTML) {
        nascondiMenu();
        mMenuDrawer.chiudiMenu();
        WebChildFragment wc = new WebChildFragment();
        Bundle b = new Bundle();
        wc.setArguments(b);
        // isUrl takes precedence over isHTML. Both direct modes clear the drawer highlight,
        // because they do not come from a menu item.
        if (isUrl) {
            b.putString("url", link);
            mMenuDrawer.setSelectedItem(-1);
        } else if (isHTML) {
            b.putString("data", link);
            mMenuDrawer.setSelectedItem(-1);
        } else {
            b.putString("action", link);
        }
        // Web pages always open with the delayed transition on the back stack, so back returns to
        // the previous screen.
        apriFragment(wc, true, true);

    }

    /**
     * Public overload that never adds the fragment to the back stack.
     */
    public void apriFragment(Fragment fragment, boolean startItem) {
        apriFragment(fragment, startItem, false);
    }

    /**
     * Redraws the header buttons first, so flags set before the call apply to the new screen. With
     * startItem the replace runs 350 ms later with slide animations, plus reverse animations when
     * stacked. Commits allow state loss, so a commit after onSaveInstanceState does not throw. The
     * final hideProgressBar runs before a delayed commit.
     */
    private void apriFragment(final Fragment fragment, boolean startItem, final boolean aggiungiDaStack) {
        refreshMenuButtons();
        mFragment = fragment;
        final Handler handler = new Handler();
        if (startItem) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (aggiungiDaStack) {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left, R.anim.move_in_left, R.anim.move_out_right)
                                .replace(R.id.container_fragment, fragment).addToBackStack("NEWS").commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left)
                                .replace(R.id.container_fragment, fragment).commitAllowingStateLoss();
                    }
                }
            }, 350);
        } else {
            if (aggiungiDaStack) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).addToBackStack("NEWS").commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).commitAllowingStateLoss();
            }
        }
        hideProgressBar();
    }

    /**
     * Restarts the app from its launch intent with CLEAR_TOP and finishes this instance.
     * startBackgroundTime is called before the restart.
     */
    public void reloadEdicola() {
        applicationDS.startBackgroundTime();
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    public void checkUsername() {
        // Lets the drawer read the current user and update its header.
        mMenuDrawer.setUsername(this);
    }

    @Override
    public void onBackPressed() {

        // With an empty back stack, a second press within 2 seconds closes the app
        boolean doubleClickToExit = false;
        // With stack entries, back pops only while online and then restores the drawer highlight,
        // so offline back presses over stacked screens change nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            doubleClickToExit = true;
        } else {
            if (!applicationDS.isApplicationOffline()) {
                getSupportFragmentManager().popBackStack();
                mMenuDrawer.setSelectedItem(menuPosition);
            }
        }

        // For example, the first press shows the toast and raises the count to 1. A second press
        // within 2000 ms finishes the activity after resetting the background start time to 0, and
        // a later press starts over. super.onBackPressed is never called, so all back handling is
        // done here.
        if (doubleClickToExit && backpressedCount > 0) {
            applicationDS.setStarting_background_time(0);
            finish();
        } else if (doubleClickToExit) {
            Toast.makeText(getApplicationContext(), "Premere ancora per uscire dall'applicazione", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backpressedCount = 0;
                }
            }, 2000);
            backpressedCount++;

        }
        // Applies the exit animation to both directions whichever branch ran.
        overridePendingTransition(R.anim.move_out_right, R.anim.move_out_right);
        checkUsername();
    }

    /**
     * Short form used by the paywall retries. It opens page 0 with no target article (-1).
     */
    public void apriIssue(final String newspaperName, final String editionName, final String todayDate,
                          final String issueDescription, final int position) {
        apriIssue(newspaperName, editionName, todayDate, issueDescription, 0, position, -1);

    }

    public void apriIssue(final String newspaperName, final String editionName, final String todayDate,
                          final String issueDescription, final int page, final int currentPos,final int articleID) {
        // An issue already recorded as downloaded opens directly, with no network call and no
        // authorization check. Otherwise the overlay blocks input while the authorization request
        // runs off the UI thread.
        ConfigurationDB db = new ConfigurationDB(getApplicationContext());
        if (db.getDownloadedIssue(newspaperName, todayDate, editionName) != null) {
            apriSfoglio(newspaperName, editionName, todayDate, page, false,articleID);
        } else {
            showProgressBar();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    final AuthIssueResponse response = CallAPI.getAuthIssue(mActivity, newspaperName, editionName, todayDate);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an "OK" status opens the reader. Every other outcome ends in a
                            // dialog or the paywall, and each of those hides the overlay.
                            if (response != null && "OK".equals(response.getStatus())) {

                                apriSfoglio(newspaperName, editionName, todayDate, page, false,articleID);

                            } else {
                                if (response != null) {
                                    if ("DEVICE_AUTH_ISSUE_KO_NO_ACCESS".equals(response.getResult().getCode())) {
                                        // The paywall opens only if at least one paywall object
                                        // carries a non-empty paywall list. Otherwise the edition
                                        // is reported as not purchasable.
                                        if (getResponsePaywall(response.getResult().getData().getPaywallObject()).size() > 0) {
                                            apriPaywall(response.getResult().getData().getPaywallObject(), response.getResult().getData().getPaywallString(), newspaperName, editionName, todayDate, issueDescription, currentPos);
                                        } else {
                                            alertErrore("L'edizione selezionata non è momentaneamente acquistabile.");
                                        }
                                    } else if ("DEVICE_AUTH_KO_SOGLIE_MOBILE_FINISHED".equals(response.getResult().getCode())) {
                                        alertErrore("Hai raggiunto il numero massimo di device utilizzabili.");
                                    } else if ("USER_AUTH_ISSUE_KO_NO_EDITION".equals(response.getResult().getCode())) {
                                        alertErrore(response.getResult().getMsg());
                                    } else if ("DEVICE_AUTH_ISSUE_KO_NO_EDITION".equals(response.getResult().getCode())) {
                                        alertErrore(response.getResult().getMsg());
                                    } else {
                                        alertErrore("Si è verificato un errore, riprova più tardi");
                                    }
                                } else {
                                    alertErrore("Si è verificato un errore, riprova più tardi");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps the objects whose paywall list is non-null and non-empty, in their original order. The
     * caller uses only the size of the result.
     */
    private ArrayList getResponsePaywall(List<PaywallObject> paywallObject) {
        final ArrayList<PaywallObject> list = new ArrayList<PaywallObject>();
        for (int i = 0; i < paywallObject.size(); i++) {
            if (paywallObject.get(i).getPaywall() != null && paywallObject.get(i).getPaywall().size() > 0) {
                list.add(paywallObject.get(i));
            }

        }
        return list;
    }

    /**
     * Builds the paywall dialog and stores the issue details in bundlePaywall. The same bundle is
     * both the dialog's arguments and the source for later retries after a login, a scalare use or
     * a purchase.
     */
    public void apriPaywall(final List<PaywallObject> paywallObject, String paywallString, final String newspaperName, final String editionName, final String issue, final String issueDescription, int position) {
        hideProgressBar();
        paywallDialog = PaywallDialogEdition.newInstance(inAppPurchases, paywallObject, paywallString);
        bundlePaywall = new Bundle();
        bundlePaywall.putString("PACKAGE_NAME", mActivity.getPackageName());
        bundlePaywall.putString("PAYWALLJSON", applicationDS.getServiceMap().get(ServiceEnum.PAYWALL_BUTTONS.getName()));
        bundlePaywall.putString("NEWSPAPER", newspaperName);
        bundlePaywall.putString("EDITION", editionName);
        bundlePaywall.putString("ISSUE", issue);
        bundlePaywall.putString("ISSUE_DESCRIPTION", issueDescription);
        bundlePaywall.putInt("POSITION", position);
        paywallDialog.setArguments(bundlePaywall);

        paywallDialog.setPaywallCallback(new PaywallDialogEdition.PaywallCallback() {
            @Override
            public void onScalareSelected(String idPackage, String idCoupon) {
                usaScalare(idPackage, idCoupon);
            }

            @Override
            public void onSingleCopySelected(Activity activity, String productId, String productPrice, int productType) {
                pricePaywall = productPrice;
                // Product type 2 opens the purchase with false as the second argument and every
                // other type with true.
                if (productType == 2) {
                    inAppPurchases.openPurchase(productId, false);
                } else {
                    inAppPurchases.openPurchase(productId, true);
                }

            }

            @Override
            public void onLoginSelected() {
                isFromPaywall = true;
                apriLogin();
            }
        });
        // Added through a transaction that allows state loss, under the dialog's own TAG.
        getSupportFragmentManager().beginTransaction().add(paywallDialog, PaywallDialogEdition.TAG).commitAllowingStateLoss();

    }

    /**
     * Spends a scalare on the network executor and handles the result on the UI thread. On "OK"
     * the stored issue is retried after 1500 ms and the remaining count is shown. Any other status
     * or a null response shows a toast.
     */
    private void usaScalare(final String idPackage, final String idCoupon) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final ScalareResponse response = CallAPI.getScalare(mActivity, idPackage, idCoupon);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            if ("OK".equals(response.getStatus())) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        apriIssue(
                                                bundlePaywall.getString("NEWSPAPER"),
                                                bundlePaywall.getString("EDITION"),
                                                bundlePaywall.getString("ISSUE"),
                                                bundlePaywall.getString("ISSUE_DESCRIPTION"),
                                                bundlePaywall.getInt("POSITION")
                                        );
                                    }
                                }, 1500);
                                // The available count is both the plural quantity and the format
                                // argument. For example, 3 picks the plural form for three and
                                // inserts 3.
                                Toast.makeText(mActivity, getResources().getQuantityString(R.plurals.uso_scalare, response.getResult().getData().getScalare().getAvailable(), response.getResult().getData().getScalare().getAvailable()),Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, "Non hai a disposizione nessuno scalare",Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(mActivity, "Si è verificato un problema, riprovare più tardi",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the open in analytics, then starts the reader with the page, deeplink flag, article
     * id and service map. The overlay is hidden first, because the reader is a separate activity.
     */
    private void apriSfoglio(String newspaperName, String editionName, String todayDate, int page, boolean isDeeplink, final int articleId) {
        hideProgressBar();
        DSAnalytics.openFlipper(getApplicationContext(), newspaperName, editionName, todayDate);
        Flipper.startActivity(this, newspaperName, editionName, todayDate, page, isDeeplink, articleId, applicationDS.getServiceMap());
    }

    /**
     * A non-cancelable dialog with only an OK button. It also hides the overlay, so failure paths
     * need no separate hideProgressBar.
     */
    private void alertErrore(String errore) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.app_name);
        alert.setMessage(errore);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
        hideProgressBar();
    }

    @Override
    public void onActivityResult(int request, int response, Intent res) {
        DSLog.e(TAG, "onActivityResult CALLED");
        // Request 1001 goes to the fragment last opened through apriFragment.
        if (request == 1001) {
            mFragment.onActivityResult(request, response, res);
        }
        if (request == 1003) {
            // A missing EXTRA_RESULT_CODE reads as 0 and passes the check below. The purchase is
            // processed only on RESULT_OK with both purchase data and signature present.
            int responseCode = res.getIntExtra("EXTRA_RESULT_CODE", 0);
            String purchaseData = res.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = res.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response == RESULT_OK && responseCode == 0 && purchaseData != null && dataSignature != null) {
                try {
                    // productId and purchaseToken are read from the purchase JSON and sent with
                    // the raw data and signature. On success the stored issue opens at page 0 with
                    // no target article. A malformed JSON is only printed, and no dialog appears.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String token = jo.getString("purchaseToken");
                    DSLog.d(TAG, "SKU " + sku);
                        inAppPurchases.sendAquistaAbbonamento(this, sku, token, purchaseData, dataSignature, new InAppPurchases.OnPurchaseListener() {
                            @Override
                            public void onSuccess() {
                                apriSfoglio(
                                        bundlePaywall.getString("NEWSPAPER"),
                                        bundlePaywall.getString("EDITION"),
                                        bundlePaywall.getString("ISSUE"),
                                        0,
                                        false,
                                        -1
                                );

                            }

                            @Override
                            public void onFailure(String errore) {
                                alertErrore("Acquisto non completato : " + errore);
                            }
                        });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The superclass is always called, so fragments still get their own result dispatch.
        super.onActivityResult(request, response, res);
    }

    /**
     * Shows the loading overlay and makes the window ignore touches. Input stays blocked until
     * hideProgressBar clears the flag, so every path that shows it must end in hideProgressBar or
     * alertErrore.
     */
    public void showProgressBar() {
        loadingView.setVisibility(View.VISIBLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Safe to call when the overlay is already hidden. Clearing an unset flag and hiding a gone
     * view change nothing.
     */
    public void hideProgressBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }
}
