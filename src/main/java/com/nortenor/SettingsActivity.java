/*
 * Builds and runs a settings screen whose controls read and write several small SharedPreferences
 * files: dark theme, repeat, move-to-drawer, time format, theme pack and sync state. onCreate
 * applies the saved theme, binds views, seeds each switch from its stored value and wires
 * listeners; each listener saves its value and then calls applyThemeColors so the accent tint
 * follows the new checked state. A settingsChanged flag records edits, and leaving through back or
 * up then recreates or restarts MainActivity. In-app billing is set up at the end of onCreate: an
 * inventory query hides the theme locker image once the themes SKU is owned, and onPurchase starts
 * the purchase flow, whose result returns through onActivityResult.
 */
package com.nortenor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.nortenor.billing.BillingHelper;
import com.nortenor.billing.BillingResult;
import com.nortenor.billing.Inventory;
import com.nortenor.billing.Purchase;
import com.common.util.Utils;

/**
 * Implements both dialog callbacks: ThemeSelectorDialog calls onThemeChanged after a pack is
 * picked, and ThemePurchasePreviewDialog calls onPurchase to start buying the themes SKU.
 */
public class SettingsActivity extends android.support.v7.app.AppCompatActivity implements ThemePurchasePreviewDialog.PurchasePreviewListener, ThemeSelectorDialog.ThemeChangeListener
{
    /**
     * Preferences file holding the isDarkThemeOn flag; onCreate, applyThemeColors and the dark
     * switch listener all open it by this name.
     */
    public static String mainPrefsName = "joinTheDarkSideOfAccomplish";

    static String noValue = "";

    /**
     * Assigned to this in onCreate and not reset in onDestroy, so it keeps pointing at the last
     * created instance.
     */
    static Activity instance = null;

    // Inner Elements
    Switch repeatSwitch,darkThemeSwitch,moveToDrawerSwitch;
    LinearLayout masterLayout;
    Toolbar toolbar;
    private TextView titleText, privacyPolicyText;
    ImageView timeButton, themeButton, themeLockerImage;
    TextView syncText, tutorialText, aboutText, openSourceText, joinBetaText, header1Text, header2Text;

    /**
     * Each of these names is a separate preferences file with its own key, for example the time
     * format is stored under key is24Format in the file named by timeFormatPrefsName.
     */
    private String syncPrefsName = "to_sync_or_not_to_sync_that_is_the_question";
    private String packPrefsName = "colorPackAccomplishWow";
    private String timeFormatPrefsName = "is24Format";
    /**
     * When true, onBackPressed recreates MainActivity.activity and up navigation starts
     * MainActivity instead of the default up behaviour.
     */
    boolean settingsChanged = false;
    private String defaultColorPrefsName = "colorDefaultAccomplishWow";
    private String repeatPrefsName = "isRepeatOnAccomplish";
    private String moveToPrefsName = "isMoveToOnAccomplish";

    BillingHelper billingHelper;
    /**
     * Base64-decodes the input, XORs each byte with a byte of the key string, and builds a String
     * from the result using the platform default charset.
     */
    public static String decodeXorBase64(String input, String withXor) {
        //Decode the base64
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);

        //Prepare the variables
        int inputLen = bytes.length;
        byte[] key = withXor.getBytes();
        // Key index runs modulo length minus one, so with a 4-byte key the bytes used cycle
        // 0,1,2,0,1,2 and the last key byte is not used.
        int keyLen = key.length-1;

        //A simple xor
        byte[] bytesResult = new byte[inputLen];
        for (int i = 0; i < inputLen; i++)
        {
            bytesResult[i] = (byte) (bytes[i] ^ key[i % keyLen]);
        }

        return new String(bytesResult);
    }
    /**
     * Same SKU is checked in inventoryListener, compared in purchaseListener and passed to
     * launchPurchaseFlow in onPurchase.
     */
    public String purchaseThemesSku = "id_purchase_themes";

    @SuppressLint("ResourceAsColor")
    public void applyThemeColors()
    {
        SharedPreferences prefs = getSharedPreferences(defaultColorPrefsName, Context.MODE_PRIVATE);
        // Accent color comes from key whichIsDefault, falling back to #F76C41 when unset;
        // Color.parseColor throws IllegalArgumentException on a malformed stored string.
        int sharedColor = Color.parseColor(prefs.getString("whichIsDefault", "#F76C41"));

        SharedPreferences diffColorPrefs = getSharedPreferences(SettingsActivity.mainPrefsName, Context.MODE_PRIVATE);

        if(diffColorPrefs.getBoolean("isDarkThemeOn",false))
        {
        }

        //If the color has changed, we set the activity to be recreated onBackPressed!
        if (getIntent().getBooleanExtra("isThemeUpdate", false))
            settingsChanged = true;

        // Status bar color is read from the current theme attribute, so it reflects whichever
        // theme ThemeHelper.applyTheme set before setContentView.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.statusBarColorMY, typedValue, true);
        int statusBarColor = typedValue.data;

        // setStatusBarColor exists only from API 21; the bar background flag must be added and
        // translucent status cleared for the color to show.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }

        titleText.setTextColor(sharedColor);

        header1Text.setTextColor(sharedColor);
        header2Text.setTextColor(sharedColor);


        // Tint depends on each switch's checked state, which is why every switch listener calls
        // this method again after a toggle; an unchecked switch has its filters cleared back to
        // the default look.
        if (repeatSwitch.isChecked())
        {
            repeatSwitch.getThumbDrawable().setColorFilter(sharedColor,
                    PorterDuff.Mode.MULTIPLY);
            repeatSwitch.getTrackDrawable().setColorFilter(sharedColor,
                    PorterDuff.Mode.MULTIPLY);

        }
        else
        {
            repeatSwitch.getTrackDrawable().clearColorFilter();
            repeatSwitch.getThumbDrawable().clearColorFilter();
        }

        if (darkThemeSwitch.isChecked())
        {

            // The dark theme switch uses SRC_IN, which replaces drawable colors with the accent
            // while keeping alpha, whereas the other two switches use MULTIPLY, which blends the
            // accent into the existing drawable colors.
            darkThemeSwitch.getThumbDrawable().setColorFilter(sharedColor,
                    PorterDuff.Mode.SRC_IN);
            darkThemeSwitch.getTrackDrawable().setColorFilter(sharedColor,
                    PorterDuff.Mode.SRC_IN);

        }
        else
        {
            darkThemeSwitch.getTrackDrawable().clearColorFilter();
            darkThemeSwitch.getThumbDrawable().clearColorFilter();
        }

        if (moveToDrawerSwitch.isChecked())
        {
            moveToDrawerSwitch.getThumbDrawable().setColorFilter(sharedColor,
                    PorterDuff.Mode.MULTIPLY);
            moveToDrawerSwitch.getTrackDrawable().setColorFilter(sharedColor,
                    PorterDuff.Mode.MULTIPLY);

        }
        else
        {
            moveToDrawerSwitch.getTrackDrawable().clearColorFilter();
            moveToDrawerSwitch.getThumbDrawable().clearColorFilter();
        }
    }

    public void updateSyncLabel()
    {
        SharedPreferences prefs = getSharedPreferences(syncPrefsName, Context.MODE_PRIVATE);
        // Any stored isSynced value above 0 counts as on; a missing key defaults to 0 and shows
        // off.
        if(prefs.getInt("isSynced", 0) > 0)
        {
            // Html.fromHtml lets only the on/off word be colored inside the label; SPANNABLE keeps
            // the spans in the TextView.
            syncText.setText(Html.fromHtml(getResources().getString(R.string.settings_sync) + " <font color='#f76c41'>" + getResources().getString(R.string.settings_sync_on) +"</font>"), TextView.BufferType.SPANNABLE);
        }
        else
        {
            syncText.setText(Html.fromHtml(getResources().getString(R.string.settings_sync) + " <font color='#f76c41'>" + getResources().getString(R.string.settings_sync_off) +"</font>"), TextView.BufferType.SPANNABLE);
        }

    }

    public void updatePackImage()
    {
        SharedPreferences prefs = getSharedPreferences(packPrefsName, Context.MODE_PRIVATE);
        // Missing preference falls back to standard; a value matching none of the four names
        // leaves the current image unchanged.
        String whichPack = prefs.getString("whichPack", "standard");

        if(whichPack.equals("standard"))
        {
            themeButton.setImageResource(R.drawable.settings_modern);
        }
        else if(whichPack.equals("warm"))
        {
            themeButton.setImageResource(R.drawable.settings_warm);
        }
        else if(whichPack.equals("vintage"))
        {
            themeButton.setImageResource(R.drawable.settings_vintage);
        }
        else if(whichPack.equals("cool"))
        {
            themeButton.setImageResource(R.drawable.settings_cool);
        }


    }

    public void updateTimeFormatIcon()
    {
        SharedPreferences prefs = getSharedPreferences(timeFormatPrefsName, Context.MODE_PRIVATE);
        boolean is24Format = prefs.getBoolean("is24Format", false);


        if(is24Format)
        {
            // Tag stores the drawable id so the click handler can tell the current format without
            // reading preferences; it must be set before the first click, since the handler
            // unboxes the tag.
            timeButton.setImageResource(R.drawable.settings_24h_ic);
            timeButton.setTag(R.drawable.settings_24h_ic);
        }
        else
        {
            timeButton.setImageResource(R.drawable.settings_ampm_ic);
            timeButton.setTag(R.drawable.settings_ampm_ic);
        }
    }


    @Override
    public void onThemeChanged()
    {
        // Image is refreshed first, then colors are reapplied, and the flag makes leaving the
        // screen rebuild MainActivity.
        updatePackImage();
        applyThemeColors();
        settingsChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled by the billing helper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d("", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Recreating the main activity lets it pick up theme, time format or sync changes made
        // here before this screen closes.
        if (settingsChanged)
            MainActivity.activity.recreate();

        super.onBackPressed();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Theme must be applied before setContentView so the inflated views and the
        // statusBarColorMY attribute use the saved dark or light choice.
        SharedPreferences sharedPreferences = getSharedPreferences(mainPrefsName,Context.MODE_PRIVATE);
        boolean useDarkTheme = sharedPreferences.getBoolean("isDarkThemeOn",false);
        if (useDarkTheme)
            ThemeHelper.applyTheme(this, 1);
        else
            ThemeHelper.applyTheme(this, 0);

        setContentView(R.layout.activity_settings);
        // actionbar settings
        //
        instance = this;

        toolbar = (Toolbar) findViewById(R.id.sec_toolbar);
        // Custom action bar view replaces the default title; the title TextView is found inside
        // the toolbar, not the content layout.
        setSupportActionBar(toolbar);
        // display option for showing a custom view
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.secondarypages_custom_actionbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) toolbar.findViewById(R.id.secondarypages_title_tv);

        titleText.setText(getResources().getString(R.string.menu_settings));

        //Customizing and adding fonts to the UI elements
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "BebasNeue.otf");

        titleText.setTypeface(typeFace);

        // connecting inner elements
        //
        timeButton = (ImageView)findViewById(R.id.settings_timebut_iv);
        themeButton = (ImageView)findViewById(R.id.settings_themebut_iv);
        privacyPolicyText = (TextView) findViewById(R.id.settings_privacy_policy_tv);

        header1Text = (TextView) findViewById(R.id.settings_header1_tv);
        header2Text = (TextView) findViewById(R.id.settings_header2_tv);

        masterLayout = (LinearLayout) findViewById(R.id.settings_master_layout_ll);

        aboutText = (TextView)findViewById(R.id.settings_about_tv);
        tutorialText = (TextView)findViewById(R.id.settings_tutorial_tv);
        syncText = (TextView)findViewById(R.id.settings_sync_tv);
        openSourceText = (TextView)findViewById(R.id.settings_opensource_tv);
        joinBetaText = (TextView)findViewById(R.id.settings_joinbeta_tv);
        darkThemeSwitch = (Switch)findViewById(R.id.settings_theme_dark_sw);
        // Switch is seeded before its listener is attached, so setting the initial state does not
        // write preferences or trigger a theme change.
        if (sharedPreferences.getBoolean("isDarkThemeOn",false))
            darkThemeSwitch.setChecked(true);
        else
            darkThemeSwitch.setChecked(false);

        darkThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the flag is stored before changeToTheme runs
                // with 1 for dark and 0 for light.
                getSharedPreferences(mainPrefsName,Context.MODE_PRIVATE).edit().putBoolean("isDarkThemeOn",isChecked).commit();
                    if (isChecked)
                        ThemeHelper.changeToTheme(SettingsActivity.this, 1);
                    else
                        ThemeHelper.changeToTheme(SettingsActivity.this, 0);
                        
                applyThemeColors();
            }
        });
        repeatSwitch = (Switch)findViewById(R.id.settings_repeat_sw);
        if (getSharedPreferences(repeatPrefsName, Context.MODE_PRIVATE).getBoolean("isRepeatOn",false))
            repeatSwitch.setChecked(true);
        else
            repeatSwitch.setChecked(false);

        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the repeat flag, then reapplies colors so the switch tint matches its new
                // state.
                getSharedPreferences(repeatPrefsName, Context.MODE_PRIVATE).edit().putBoolean("isRepeatOn",isChecked).commit();
                applyThemeColors();
            }
        });

        moveToDrawerSwitch = (Switch)findViewById(R.id.settings_move_to_drawer_sw);
        if (getSharedPreferences(moveToPrefsName, Context.MODE_PRIVATE).getBoolean("isMoveToDrawerOn",false))
            moveToDrawerSwitch.setChecked(true);
        else
            moveToDrawerSwitch.setChecked(false);

        moveToDrawerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the move-to-drawer flag under key isMoveToDrawerOn, then reapplies the
                // tint.
                getSharedPreferences(moveToPrefsName, Context.MODE_PRIVATE).edit().putBoolean("isMoveToDrawerOn",isChecked).commit();
                applyThemeColors();
            }
        });




        // applying settings
        //
        applyThemeColors();
        // These refreshes run only after every view field is bound and each switch seeded, since
        // applyThemeColors and these methods read those views.
        updateSyncLabel();
        updatePackImage();
        updateTimeFormatIcon();


        openSourceText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new de.psdev.licensesdialog.LicensesDialog.Builder(SettingsActivity.this)
                        .setNotices(R.raw.notices)
                        .setIncludeOwnLicense(true)
                        .build()
                        .show();
            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, AboutUsActivity.class);
                startActivity(i);
            }
        });
        syncText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag is set on opening the sync screen, without checking whether anything there
                // changes, so leaving settings rebuilds MainActivity.
                settingsChanged=true;
                Intent i = new Intent(SettingsActivity.this, SyncSettingsActivity2.class);
                i.putExtra("isFromTutorial", false);
                startActivity(i);
            }
        });
        tutorialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsActivity.this, TutorialActivity.class);
                i.putExtra("isFirstTime", false);
                startActivity(i);
            }
        });
        joinBetaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/beta")));
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                settingsChanged = true;

                // Toggles between the two formats: with tag settings_24h_ic the click shows the
                // AM/PM icon and stores is24Format false; with settings_ampm_ic it shows 24h and
                // stores true.
                switch ((int)timeButton.getTag())
                {
                    case R.drawable.settings_24h_ic:
                        timeButton.setTag(R.drawable.settings_ampm_ic);
                        timeButton.setImageResource(R.drawable.settings_ampm_ic);
                        getSharedPreferences(timeFormatPrefsName, Context.MODE_PRIVATE).edit().putBoolean("is24Format",false).commit();
                        break;
                    case R.drawable.settings_ampm_ic:
                        timeButton.setTag(R.drawable.settings_24h_ic);
                        timeButton.setImageResource(R.drawable.settings_24h_ic);
                        getSharedPreferences(timeFormatPrefsName, Context.MODE_PRIVATE).edit().putBoolean("is24Format",true).commit();
                        break;

                }
            }
        });

        themeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ThemeSelectorDialog dialog = new ThemeSelectorDialog();
                dialog.show(getSupportFragmentManager(), "themes");
            }
        });
        privacyPolicyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/Privacy/"));
                startActivity(browserIntent);
            }
        });
        // Locker image is bound before billing setup because both billing listeners hide it when
        // the themes SKU is owned.
        themeLockerImage = (ImageView)findViewById(R.id.settings_theme_locker_iv);
        /**
         * Purchasing Feature
         */
        String base64encodedPublicKey =  decodeXorBase64("",
                BootReceiver.xorKey);

        // Helper is built with the public key decoded by decodeXorBase64 and later used by
        // onActivityResult, onPurchase and onDestroy.
        this.billingHelper = new BillingHelper(this,
                base64encodedPublicKey);

        if (this.billingHelper != null){
            // Setup finishes asynchronously; both outcomes query the inventory, the unsuccessful
            // branch wrapping the query in a try/catch that prints any exception.
            this.billingHelper.startSetup(new BillingHelper.SetupListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        Log.d("Problematico!", "Problem setting up In-app Billing: " + result);
                        try {
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        billingHelper.queryInventoryAsync(inventoryListener);
                    }
                }
            });
        }
        themeLockerImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ThemePurchasePreviewDialog previewDialog = new ThemePurchasePreviewDialog();
                previewDialog.show(getSupportFragmentManager(), "purchase_themes_preview");
            }
        });
    }
    /**
     * Field initialised with the activity, so it exists before setup completes; on a successful
     * query that includes the themes SKU it hides the locker, otherwise the locker stays visible.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (!result.isFailure())
            {
                if (inventory.hasPurchase(purchaseThemesSku))
                {
                    themeLockerImage.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * On failure only logs and returns; on success for the themes SKU hides the locker, queries
     * inventory again and shows a thanks message.
     */
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {


        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase p) {
            if (result.isFailure()){
                Log.d("probolemanititito", "Error purchasing: " + result);
                return;
            }
            else if (p.getSku().equals(purchaseThemesSku)) {

                // give user access to premium content and update the UI

                themeLockerImage.setVisibility(View.GONE);
                billingHelper.queryInventoryAsync(inventoryListener);

                Utils.showMessage(SettingsActivity.this, "Thanks!");
            }
        }
    };
    @Override
    public void onDestroy()
    {
        // Helper is disposed and the field cleared so no later call reaches a released helper.
        super.onDestroy();
        if (this.billingHelper != null)
            this.billingHelper.dispose();
        this.billingHelper = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up with nothing changed uses default up handling; with changes it starts
                // MainActivity and falls through to default, returning true, as every other menu
                // item does.
                if(!settingsChanged)
                    return super.onOptionsItemSelected(item);
                else
                {
                    startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                }
            default:
                return true;
        }

    }

    @Override
    protected void onResume()
    {
        // Runs again when returning from screens started here, such as the sync settings, so the
        // pack image and sync label reflect any stored changes.
        super.onResume();
        updatePackImage();
        updateSyncLabel();

    }

    @Override
    public void onPurchase()
    {
        // Starts the purchase with request code 10001 and an empty payload string; the result
        // comes back through onActivityResult and is then reported to purchaseListener.
        this.billingHelper.launchPurchaseFlow(this, purchaseThemesSku, 10001, this.purchaseListener, "");
    }
}
