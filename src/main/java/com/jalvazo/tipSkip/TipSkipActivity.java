package com.jalvazo.tipSkip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Main screen: starts and binds TipSkipService, shows the installed media-button players as icons
 * and follows changes to the "PlayerSettings" preferences.
 */
public class TipSkipActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**The current selected player*/
    int selectedPlayer=0;
    /**True if the background toast is shown when the activity is destroyed*/
    boolean notifyBackground;
    /**The preferences that store the player settings**/
    private SharedPreferences preferences;
    /** The gesturedetektor used to control music */
    private GestureDetector gestureDetector;
    /**Bindstate*/
    private boolean bound;
    /**The MediaController*/
    MediaKeyController playerControl;
    /**Connection to the service*/
    private ServiceConnection serviceConnection = new TipSkipServiceConnection(this);
    /**The PurchaseManager that is used to unlock features*/
    private PurchaseManager purchaseManager;
    /**True if GooglePlayMusic is installed*/
    boolean musicInstalled;
    /**True if the user unlocked player selector*/
    boolean purchased;

    /**
     * Creates the starting view;
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        //Load the preference instance
        preferences = getSharedPreferences("PlayerSettings", MODE_PRIVATE);
        // Registered so that later writes to SelectedPlayer or PlayerSelectorPurchased update this
        // screen while it lives.
        preferences.registerOnSharedPreferenceChangeListener(this);
        //reads the preference for selected player
        selectedPlayer = preferences.getInt("SelectedPlayer", 0);

        // The service is started as well as bound, so it and its foreground notification outlive
        // this activity's unbind in onDestroy.
        startService(new Intent(this, TipSkipService.class));
        bindService(new Intent(this, TipSkipService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // onDestroy unbinds only while this flag is true, and clears it so the unbind happens
        // once.
        bound = true;

        // By default, leaving the screen shows the "runs in background" toast. Only the exit
        // confirmation clears this flag.
        notifyBackground=true;
        purchaseManager = new PurchaseManager(this);

        //Create the info button
        findViewById(R.id.main_button_info).setOnClickListener(new HelpButtonListener(this));

        //Create the powerbutton
        findViewById(R.id.main_button_powerOff).setOnClickListener(new ExitClickListener(this));

        findViewById(R.id.settingButton).setOnClickListener(new SettingsClickListener(this));

        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener(this));

        // com.google.android.music needs no purchase. Any other player needs the player selector,
        // so the dialog appears when neither is present.
        musicInstalled = isPackageInstalled("com.google.android.music");
        purchased = preferences.getBoolean("PlayerSelectorPurchased", false);
        if(!musicInstalled && !purchased)
        	showMissingPlayerDialog(false);

        // Must run after musicInstalled and purchased are read, because both decide slot 0 and the
        // disabled dialog.
        refreshPlayerList();
    }

    /**
     * Refreshes the playerlist
     */
    private void refreshPlayerList(){
        // Slot 0 is reserved only when com.google.android.music is installed. It stays null if
        // that app does not answer ACTION_MEDIA_BUTTON, which is treated as disabled.
        PackageManager packageManager = getPackageManager();

        ArrayList<Drawable> icons = new ArrayList<Drawable>();
        //Reserve the first slot for Google Play Music
        if(musicInstalled)icons.add(null);
        //Gets available media players
        for(ResolveInfo info : packageManager.queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_BUTTON),0)){
            // The HTC radio package never appears in the list.
            if(!info.activityInfo.packageName.equals("com.htc.InternetRadio")){
                // This app's icon goes into the reserved slot 0, so it is always first. Every
                // other receiver is appended in query order.
                if(info.activityInfo.packageName.equals("com.google.android.music"))
                    icons.set(0, info.activityInfo.loadIcon(packageManager));
                else
                    icons.add(info.activityInfo.loadIcon(packageManager));
            }
        }
        icons.trimToSize();
       
        //If Music is installed and user hasn't unlocked all players and player wants to use GoogleMusic
        if(musicInstalled && !purchased && icons.get(0)==null){
        	//Asks the user to install Google Music or buy the seletor
        	showMissingPlayerDialog(true);
        }
        //Gets the playerlayout
        LinearLayout playerLayout = (LinearLayout) findViewById(R.id.playerLayout);

        // Delete all player icons
        if(playerLayout.getChildCount() > 0)
            playerLayout.removeAllViews();

        //Creates an new LinearLayout for the first row
        LinearLayout linearLayout = new LinearLayout(this);
        //Calculates the pixelsize of 37 dps
        final float scale = this.getResources().getDisplayMetrics().density;
        // Rounds 37 dp to whole pixels. For example, density 1.5 gives (int)(55.5 + 0.5) = 56 px.
        int widthdip = (int) (37 * scale + 0.5f);
        //The amount of players added to one row
        int playerCount = 0;
        //The amout of rows
        int rowCount = 1;

        // Up to 5 icons per row and at most 3 rows, so at most 15 icons are shown. Later icons are
        // dropped. Null icons are skipped, except the inactive placeholder in slot 0.
        for(int i=0;i<icons.size();i++){ //Creates the ImageViews for the palyericons
            ImageView image = new ImageView(this);
            image.setPadding(5, 0, 5, 0);
            //If the icon for that player is null it could either indicate an unregistered google music app or contain no icon
            if(icons.get(i)==null){
            	//If Google Music installed we assume it is inactive
                if(musicInstalled && i==0)
                    image.setImageResource(R.drawable.googleplay_inactive);
                else
                    continue;
            }
            else{
                image.setImageDrawable(icons.get(i));
            }

            // With player 0 selected, every icon except the slot-0 music app is dimmed.
            // setAlpha(int) ranges 0–255, so 50 is about 20 % opacity.
            if(selectedPlayer==0 && (!musicInstalled || i!=0)){
                image.setAlpha(50);
            }
            //Adds the icon to the linearlayout or a new one if a row is full
            //Allows 5 images per row
            if(playerCount<5){
                linearLayout.addView(image,widthdip,widthdip);
                playerCount++;
            }
            //Aborts when 3 rows are full
            else if(rowCount!=3){
                // The full row is attached before a fresh row takes this icon as its first entry.
                playerLayout.addView(linearLayout);
                linearLayout = new LinearLayout(this);
                linearLayout.addView(image,widthdip,widthdip);
                playerCount = 1;
                rowCount++;
            }
            else
                break;
        }
        // The last row is always attached, even when it holds no icons.
        playerLayout.addView(linearLayout);//Adds the last linearLayout
        for(int i=0;i<playerLayout.getChildCount();i++){
            LinearLayout row = (LinearLayout) playerLayout.getChildAt(i);
            // Each row gets wrap-content table params and centred icons.
            row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Applies the selected Player settings
     * @param player The selected player
     */
    private void applyPlayerSelection(int player){
        // Does nothing until the service connection has supplied playerControl. Only player 1
        // enables the audio service; every other value disables it.
        if(playerControl != null){
            if(player==1){//Enables GooglePlayMusicService
                playerControl.setAudioServiceEnabled(true);
            }
            else //Disables it
                playerControl.setAudioServiceEnabled(false);
        }
    }

    /**
     * Ask the user to install a player
     * @param notEnabeld Player is installed but disabeld
     */
    private void showMissingPlayerDialog(boolean notEnabeld){
    	// Create Dialog to buy extra dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // false means the app is not installed; true means it is installed but not registered for
        // media buttons.
        if(!notEnabeld){
	        builder.setTitle("Google Play Music not installed");
	        builder.setMessage("\nPlease install Google Play Music or buy "+getString(R.string.SKU_tipSkip_ASSISTANT_Name)+" to support all music apps\n");
        }else{
	        builder.setTitle("Google Play Music is disabeld");
	        builder.setMessage("\nPlease enabel Google Play Music or buy "+getString(R.string.SKU_tipSkip_ASSISTANT_Name)+" to support all music apps\n");
        }
        //Add buy button to dialog
        builder.setPositiveButton("Buy", new BuyDialogListener(this));
        //Add the openPlaySore button to dialog
        builder.setNeutralButton("Open PlayStore", new PlayStoreDialogListener(this));
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create();
        builder.show();
    }

    /**
     * A package is treated as installed exactly when PackageManager knows its name. This is
     * package-private so the dialog listeners can reuse it.
     */
    boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Passes the touchevents to the gesturedetector
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the detector; GestureListener turns taps and flings
        // into playback commands.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Unbinds the service
     */
    @Override
    protected void onDestroy() {
        if(bound){
            // After unbinding, playerControl is cleared so gestures become no-ops until a new
            // binding exists.
            unbindService(serviceConnection);
            playerControl = null;
            bound = false;
        }
        // Skipped when the user confirmed exit, because ExitConfirmListener clears this flag
        // before finishing.
        if(notifyBackground)
            Toast.makeText(getBaseContext(), "tipSkip now runs in background", Toast.LENGTH_LONG).show();
        if(purchaseManager != null)
            purchaseManager.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    /** Called when the player selection is changed*/
	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
		if(key.equals("SelectedPlayer")){
	    	//Reads the selceted player
	    	selectedPlayer = settings.getInt(key, 0);
	    	// The selection is applied first and then the icons are redrawn, so the dimming
	    	// matches the new value.
	    	applyPlayerSelection(selectedPlayer);
	    	refreshPlayerList();
		}
		if(key.equals("PlayerSelectorPurchased")){
			// Only the flag changes here; the icon list is not redrawn.
			purchased = settings.getBoolean(key, false);
		}
	}

	/**
	 * Click handler of the actionbar layout, does nothing
	 * @param arg0 Not needed
	 */
    public void onClickActionbarLayout(View arg0) {
    }
    
    /**
	 * Opens the buy activity if the player selector is not purchased
	 * @param arg0 Not needed
	 */   
    public void onClickPlayerLayout(View arg0) {
    	//If player not purchased open buy playselector activity
    	if(!purchased)
    		this.startActivity(new Intent(getApplicationContext(), BuyActivity.class));
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
}
