/*
 * Runs the main screen of a tile puzzle game. It loads settings and any saved game from the
 * activity's private preferences, configures AppParams for ads, builds a GameViewPuzzlet, and
 * swaps the main menu layout or the game view into the surface container. A background thread
 * posts to the records server, fills records, currentRecord and myRecord, then asks for a redraw
 * through handler messages whose "action" bundle matches what refresh(Bundle) reads. Choices made
 * in child activities return through onActivityResult, keyed by the REQUEST_ codes. Game state
 * reaches the preferences through updateGameData, called from saveConfig on pause, on finish and
 * on language change.
 */
package com.renvilor.lmou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.renvilor.lmou.score.Record;
import com.renvilor.lmou.score.RecordTransport;
import com.renvilor.lmou.utils.AppUtils;
import com.qcervol.mypubli.jdk.AppParams;
import com.qcervol.mypubli.jdk.PubliInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class MainActivity extends Activity implements AppActivity, PubliInterface{
	
	private final int DEFAULT_PUBLI_NETWORK = 1;
	private final int DEFAULT_INTERSTITIAL = 0;
	
	private final String ADMOB_BANNER_ID    = " ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private final String ADMOB_INTERTITIAL_ID= "";
	private final String ADMOB_POPUP_ID      = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	

	public static final String APP_NAME	= "RenviLor";
	public static final String APP_PACKAGE   = "com.renvilor.lmou";
	public static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.renvilor.lmou";
	
	/**
	 * Preference keys; SETTING_MY_RECORD is stored with "_" plus getCodiRecord() appended, so
	 * there is one best record per board size.
	 */
	public static final String SETTING_MIDA = "com.renvilor.lmou.mida";
	public static final String SETTING_IDIOMA = "com.renvilor.lmou.idioma";
	public static final String SETTING_AUDIO = "com.renvilor.lmou.audio";
	public static final String SETTING_TAMANY = "com.renvilor.lmou.tamany";
	public static final String SETTING_PARTIDA = "com.renvilor.lmou.partida";
	public static final String SETTING_PLAYER_NAME = "com.renvilor.lmou.player";
	public static final String SETTING_MAX_SCORE = "com.renvilor.lmou.maxscore";
	public static final String SETTING_MY_RECORD = "com.renvilor.lmou.myrecord";
	public static final String SETTING_CONTADOR_PARTIDES = "com.renvilor.lmou.partides";
	public static final String SETTING_GOOGLE_PLAY_VOTED = "com.renvilor.lmou.votat";
	public static final String SETTING_UUID = "com.renvilor.lmou.uuid";
	
	/**
	 * page starts at -1, which matches neither value, so the first refresh(PAGE_MAIN_MENU) in
	 * onCreate always calls changePage.
	 */
	public static final int PAGE_MAIN_MENU = 0;
	public static final int PAGE_GAME      = 1;
	
	/**
	 * Result code for "nothing chosen": onActivityResult ignores it for every request. It is also
	 * passed as the score to onGetRecords, where a negative score means no score parameters are
	 * sent.
	 */
	public static final int RETURN_NONE    = -1;

	/**
	 * REQUEST_NAME_OK and REQUEST_NAME_CANCEL are compared against the result code of the name
	 * activity, not used as request codes.
	 */
	public static final int REQUEST_MIDA        = 2;
	public static final int REQUEST_GAME_SCORE  = 3;
	public static final int REQUEST_NAME        = 4;
	public static final int REQUEST_IDIOMA      = 5;
	public static final int REQUEST_VOTAR       = 6;
	public static final int REQUEST_NAME_OK     = 7;
	public static final int REQUEST_NAME_CANCEL = 8;
	
	/**
	 * Result codes from GooglePlayVoteActivity; VOTAR and JA_HE_VOTAT set googlePlayVoted, while
	 * UN_ALTRE_DIA leaves it false so the prompt can come back.
	 */
	public static final int GOOGLE_PLAY_VOTAR        = 1;
	public static final int GOOGLE_PLAY_UN_ALTRE_DIA = 2;
	public static final int GOOGLE_PLAY_JA_HE_VOTAT  = 3;
	
	public static final int RECORD_DONT_SAVE = 0;
	public static final int RECORD_SAVE = 1;
	
	public static final int MAX_SCORES = 5;

	public static final String RECORDS_URL = "http://records.example/recordsweb2";
	
	/**
	 * These indices select entries in CODI_IDIOMES, IDIOMES_DRAWABLE and the language chooser list
	 * in refreshBottomPanel, so all three must keep the same order.
	 */
	public static final int IDIOMA_CATALA = 0;
	public static final int IDIOMA_ESPANYOL = 1;
	public static final int IDIOMA_ANGLES = 2;
	public static final int IDIOMA_ITALIA = 3;
	public static final int IDIOMA_FRANCES = 4;
	public static final int IDIOMA_ALEMANY = 5;
	public static final int IDIOMA_PORTUGUES = 6;
	
	public final String[] CODI_IDIOMES = {"CA", "ES", "EN", "IT", "FR", "DE", "PT"};
	public final String[] CODI_DIFICULTAT = {"MF", "FA", "MI", "DI", "MD", "EX"};

	public final int[] IDIOMES_DRAWABLE = {R.drawable.idioma_ca, R.drawable.idioma_es, R.drawable.idioma_en, R.drawable.idioma_it, R.drawable.idioma_fr, R.drawable.idioma_de, R.drawable.idioma_pt};
	
	/**
	 * Holds the current page: the inflated main menu layout, or gameView added by refreshGame.
	 */
	private LinearLayout surface = null;

	private LinearLayout publiSurfaceTop = null;
	private LinearLayout publiSurfaceBottom = null;

	private MainActivity activity = null;
	
	private GameView gameView = null;
	
	/**
	 * Receives the messages built by onHandle and onGetRecords.
	 */
	@SuppressLint("HandlerLeak")
	private AppHandler handler = null;
	
	private SharedPreferences settings    = null;
	private Gson json = null;
    private AppParams appParams = null;  
	
	/**
	 * Set true in onResume and false in onPause; read only through isInFront.
	 */
	private boolean appFocused = false;
	
	/**
	 * Index into the four size labels shown by refreshMainMenu (3x3, 4x4, 5x5, auto) and part of
	 * the record code; onCreate replaces this initial value with the stored one, or 0 if none is
	 * stored.
	 */
	private int mida = 2;
	private int page = -1;
	private int partides = 0;
	/**
	 * JSON of an unfinished game, or null; a non-null value shows the Continue button and is
	 * passed to a new game view as game.jsonSaved.
	 */
	private String partida = null;
	private int idioma = IDIOMA_CATALA;
	private boolean audio = true;
	private String name = null;
	private long maxScore = 0;
	/**
	 * Written by the onGetRecords thread and read on redraw. records is null while a request runs,
	 * currentRecord is the record the server returned for the last request, and myRecord is the
	 * best record known for the current size.
	 */
	private Record[] records = null;
	private Record currentRecord = null;
	private Record myRecord = null;
	private boolean googlePlayVoted = false;
	private UUID userUUID = null;
	/**
	 * Session id returned by the records server, sent back on each later request; it is kept only
	 * when a non-empty one arrives.
	 */
	private String sessionIdRecords = null;
	/**
	 * True while a records request runs; refreshMainMenu then shows the progress panel instead of
	 * the list.
	 */
	private boolean recordsWorking = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		this.activity = this;
		
		
		// Fills the dp-to-pixel table before any getPixels call can use it.
		this.initSizes(getResources().getDisplayMetrics().density);
		
		// This Gson reads and writes only fields marked @Expose; it is used for Record and
		// RecordTransport.
		this.json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		//1.- Recuperem configuracio
		int defaultIdioma = IDIOMA_ANGLES;
		// Default language comes from the device locale; any language not listed, German included,
		// falls back to English.
		String lang = StringUtils.toLowerCase(getResources().getConfiguration().locale.getLanguage());
		if (lang.equals("es")) defaultIdioma = IDIOMA_ESPANYOL;
		else if (lang.equals("ca")) defaultIdioma = IDIOMA_CATALA;
		else if (lang.equals("it")) defaultIdioma = IDIOMA_ITALIA;
		else if (lang.equals("pt")) defaultIdioma = IDIOMA_PORTUGUES;
		else if (lang.equals("fr")) defaultIdioma = IDIOMA_FRANCES;
		else if (lang.equals("en")) defaultIdioma = IDIOMA_ANGLES;
			
		// Every setting, the saved game and the per-size record share this activity's private
		// preferences.
		this.settings = getPreferences(MODE_PRIVATE);
		this.mida = this.settings.getInt(SETTING_MIDA, 0);
		this.idioma = this.settings.getInt(SETTING_IDIOMA, defaultIdioma);
		this.audio = this.settings.getBoolean(SETTING_AUDIO, true);
		this.partides = this.settings.getInt(SETTING_CONTADOR_PARTIDES, 0);
		this.googlePlayVoted = this.settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED, false);

		this.partida = this.settings.getString(SETTING_PARTIDA, null);
		
		this.name = this.settings.getString(SETTING_PLAYER_NAME, null);
		this.maxScore = this.settings.getInt(SETTING_MAX_SCORE, 0);
		String strUUID = this.settings.getString(SETTING_UUID, null);
		// The UUID is generated once, on first run, and stored; it is sent as idUser with every
		// records request.
		if (strUUID == null) {
			this.userUUID = UUID.randomUUID();
			this.settings.edit().putString(SETTING_UUID, this.userUUID.toString()).commit();
		} else {
			this.userUUID = UUID.fromString(strUUID);
		}

		
		//2.- Inicialitzem variables

		this.surface = (LinearLayout) findViewById(R.id.surface);
		
		this.publiSurfaceTop = (LinearLayout)findViewById(R.id.publicitatSurfaceTop);
		this.publiSurfaceBottom = (LinearLayout)findViewById(R.id.publicitatSurfaceBottom);
		
		this.handler = new AppHandler(this);

		// The ad parameters take the two ad containers and the chosen language code, and must be
		// fully set before init().
		this.appParams = new AppParams(this, this.getPackageName());
		this.appParams.setDefaultBanner(3, ADMOB_BANNER_ID);
		this.appParams.setDefaultInterstitial(3, ADMOB_INTERTITIAL_ID);
		this.appParams.setDefaultPopup(3, ADMOB_POPUP_ID, 10, 600);
		this.appParams.setDefaultPosition(1);
		this.appParams.setSurface(this.publiSurfaceTop, this.publiSurfaceBottom);
		this.appParams.setAppLanguage(StringUtils.toLowerCase(CODI_IDIOMES[this.idioma]));
		this.appParams.setDeveloper("DevStudio");
		this.appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));
		this.appParams.init();
		
		// gameView is still null here, so the saveConfig inside changeIdioma writes settings only
		// if a saved game exists.
		changeIdioma();
		
		// The size and best score always go to the new game view; the saved JSON goes only when
		// one exists.
		Properties gameProps = new Properties();
		gameProps.setProperty("game.size", String.valueOf(mida));
		gameProps.setProperty("game.maxScore", String.valueOf(maxScore));
		if (this.partida != null) gameProps.setProperty("game.jsonSaved", this.partida);
		
		this.gameView = new GameViewPuzzlet(this, gameProps);
		this.gameView.setAudio(this.audio);

		// Initial list fetch with no score; RETURN_NONE keeps the score fields out of the request.
		this.onGetRecords("getRecords", null, RETURN_NONE);
		
		refresh(PAGE_MAIN_MENU);
		
		// On first run, when no name is stored yet, the name dialog opens over the menu.
		if (this.name == null) openRequestNameActivity();
	}
	
	/**
	 * These four callbacks all answer false.
	 */
	@Override
	public boolean needUpgrade() {
		return false;
	}


	@Override
	public boolean upgradeAvailable() {
		return false;

	}


	@Override
	public boolean newPackage(String packageName) {
		return false;
	}


	@Override
	public boolean promoteApp(String packageName) {
		return false;
	}

	/**
	 * Mostrem el popup en el cas que es posible
	 * @return true si el popup s'ha mostrat
	 */
	public boolean showPopupPubli(){
		return appParams.showPopup();
	}
	
	public Gson getJson(){
		return this.json;
	}
	

	/**
	 * Pixel values for 0 to 199 dp, each rounded half up. For example, at scale 1.5, 7 dp gives 7
	 * × 1.5 + 0.5 = 11.0, which becomes 11.
	 */
	public int[] sizeInPx = null;
	private float SCALE = 0;
	private final int MAX_SIZES = 200;
	
	private void initSizes(float scale){
		this.SCALE = scale;
		// The table is built only once, even if initSizes runs again with another scale.
		if (this.sizeInPx == null) {
			this.sizeInPx = new int[MAX_SIZES];
			for (int cont1=0; cont1<MAX_SIZES;cont1++) this.sizeInPx[cont1]=(int) (cont1 * scale + 0.5f);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		this.appFocused = true;

		// Only the game page is redrawn on resume; the menu is refreshed by its own events.
		if (this.page == MainActivity.PAGE_GAME && this.gameView != null) this.gameView.refresh();
		
	}
	

	@Override
	public void onPause() {
		super.onPause();
		this.appFocused = false;

		// saveConfig also pulls the current game JSON and best score from gameView before writing.
		this.saveConfig();
	}
	
	public boolean isInFront(){
		return this.appFocused;
	}
	

	@Override
	public void onDestroy() {
		this.appParams.destroy();
		System.gc();
		super.onDestroy();
	}

	/**
	 * maxScore is taken from the view before the score screen opens; the save or skip choice
	 * returns as REQUEST_GAME_SCORE.
	 */
	public void onGameEnd() {
		this.maxScore = this.gameView.getMaxScore();
		activity.openGameScoreActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. On the menu it hands exit to AppParams; in a game it
		// stores the game state and returns to the menu without finishing the activity.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.page == PAGE_MAIN_MENU){
				this.appParams.exit(); 
			} else if (page == PAGE_GAME) {
				this.updateGameData( this.gameView);
				this.refresh(PAGE_MAIN_MENU);
			}

		} else res = super.onKeyDown(keyCode, event);
		return res;
	}
	
	@Override
	public void finish() {
		// saveConfig runs before gameView.finish so the game JSON is read from the view while it
		// is still active.
		this.saveConfig();
		this.gameView.finish();
		super.finish();
	}

	@Override
	public void onHandle(AppParams sender, String action, String value) {
		// Called from the records thread as well as by AppParams, so the action and optional value
		// are packed into a Message for the handler instead of touching views here.
		Message msg = this.handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("action", action);
		if (StringUtils.isNotEmpty(value)) b.putString("value", value);
		msg.setData(b);
		this.handler.sendMessage(msg);	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RETURN_NONE) {
			if (requestCode == REQUEST_MIDA) {
				// For REQUEST_MIDA the result code is the chosen index in the size list, and it
				// becomes mida directly.
				this.mida = resultCode;
				// The records panel shows the list of the new size.
				this.onGetRecords("getRecords", null, RETURN_NONE);
				refresh();
			} else if (requestCode == REQUEST_IDIOMA) {
				setIdioma(resultCode);
				refresh();
			} else if (requestCode == REQUEST_GAME_SCORE) {
				// With an empty name the record is sent as "noname" and the stored player name is
				// left unchanged.
				if (resultCode == RECORD_SAVE) {
					String n = data.getStringExtra("NAME");
					if (StringUtils.isNotEmpty(n)) {
						this.name = n;
						this.savePlayerName();
					} else n = "noname";
					this.onGetRecords("addRecord", n, this.gameView.getScore());
				}
				// Runs whether or not the record was saved, and returns to the menu either way.
				this.saveConfig();
				refresh(PAGE_MAIN_MENU);
			} else if (requestCode == REQUEST_NAME) {
				if (resultCode == REQUEST_NAME_OK){
					String str = data.getStringExtra("NAME");
					if (StringUtils.isNotEmpty(str)) {
						this.name = str;
						this.savePlayerName();					
					}
				}
			} else if (requestCode == REQUEST_VOTAR) {
				if (resultCode == GOOGLE_PLAY_VOTAR || resultCode == GOOGLE_PLAY_JA_HE_VOTAT) this.googlePlayVoted = true;
			}
		}
	}
	
	public String getCodiRecord(){
		String codi = null;
		// The null test always passes, so the code is always APP_NAME plus mida, for example
		// "RenviLor2" for mida 2; records and the saved myRecord are kept separately per board
		// size.
		if (codi == null) codi = APP_NAME + String.valueOf(this.mida);
		return codi;
	}
	
	/**
	 * Fetches the top 20 records ("getRecords") or submits a score and fetches them ("addRecord")
	 * on a new thread. It first clears the list and posts REFRESH so the menu shows progress. A
	 * negative score sends no score fields. The server's RecordTransport supplies records and
	 * currentRecord. On any network or parse failure, records ends up as an empty array.
	 */
	public void onGetRecords(final String action, final String name, final long score){
		new Thread(new Runnable() {   
	        public void run() { 
	        	recordsWorking = true;
				records = null;
				currentRecord = null;

				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("action", "REFRESH");
				msg.setData(b);
				handler.sendMessage(msg);	

				ErrorEx error = new ErrorEx();
				// Connexio amb el servidor de records
				String urlTemp = RECORDS_URL;
				urlTemp = FileUtils.concatFolder(urlTemp, "apis");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", action);
				params.put("rows", 20);
				if (name != null) params.put("name", name);
				else params.put("name", "noname");
				// The score is sent in two encoded forms built from its decimal string, "sco" and
				// "crc".
				if (score >= 0) {
					params.put("sco", CriptUtils.bookCript(String.valueOf(score), new ErrorEx()));
					params.put("crc", CriptUtils.md5Cript(String.valueOf(score)));
					
				}
				params.put("game", getCodiRecord());			
				params.put("idUser", userUUID.toString());			
				HttpURLConnection urlConnection = HttpUtils.requestUrlConnection(urlTemp, HttpUtils.METHOD_POST, HttpUtils.encodeParams(params), null, sessionIdRecords, 5000, error);
				String sid = HttpUtils.getSessionId(urlConnection);
				if (!StringUtils.isEmpty(sid)) sessionIdRecords = sid;
				String resposta = null;
				InputStream in = HttpUtils.getInputStream(urlConnection, urlTemp, error);
				// The body is read only when a stream was opened and no error was recorded, so
				// resposta stays null on failure.
				if (in != null && error.getError() == null) {
					resposta = StreamUtils.inputStreamToString(in, "utf-8", error);
				}
				HttpUtils.disconnect(urlConnection, error);

				//Convertim l'string resposta en el objecte RecordTransport
				RecordTransport recordTransport = null;
				// Any exception while parsing is turned into an error, which keeps records and
				// currentRecord null below.
				if (resposta != null) {
					
					try {
						recordTransport = json.fromJson(resposta, RecordTransport.class);
					} catch (JsonSyntaxException jse) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + jse.getMessage());
					} catch (JsonIOException jioe) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + jioe.getMessage());
					} catch (IllegalArgumentException iae) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + iae.getMessage());
					} catch (Exception e) {
						error.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					}

				}

				//Inicialitzem les variables de la classe 
				if (error.getError() == null && recordTransport != null) {
					records = recordTransport.getRecords();
					currentRecord = recordTransport.getRecord();
					// Equal points also replace myRecord. If the stored record has 120 points and
					// the server returns one with 120, the server's copy is stored.
					if (currentRecord != null && (myRecord == null || currentRecord.getPunts() >= myRecord.getPunts())){
						myRecord = currentRecord;
						saveRecord( myRecord);
					}
				}
				// After a failure the list is empty rather than null, so the menu shows the "list
				// empty" line.
				if (records == null) records = new Record[0];

				recordsWorking = false;
				// While a game is on screen no redraw is posted; the menu rebuilds the list when
				// it is shown again.
				if (page != PAGE_GAME) onHandle(null, "REFRESH", null);
			}
		}).start();
	}
	
	/**
	 * Parses a stored Record JSON; a null input or any parse failure yields null.
	 */
	private Record initMyRecord(String score){
		Record res = null;
		if (score != null) {
			try {
				res = this.json.fromJson(score, Record.class);
			} catch (JsonSyntaxException jse) {
			} catch (JsonIOException jioe) {
			} catch (IllegalArgumentException iae) {
			} catch (Exception e) {
			}
		}
		return res;
	}
	
	/**
	 * changePage re-inflates the current page so its strings come from the new locale. On the game
	 * page it empties surface, and the refresh() that follows re-adds gameView because its parent
	 * is then null.
	 */
	private void setIdioma(int idioma){
		this.idioma = idioma;
		changeIdioma();
		changePage(page);
	}
	
	/**
	 * Changes the JVM default locale and the resource configuration, so layouts inflated
	 * afterwards use the chosen language, and stores the choice.
	 */
	private void changeIdioma(){
		String pais = StringUtils.toLowerCase(CODI_IDIOMES[this.idioma]);
		this.appParams.setAppLanguage(pais);
        Locale locale = new Locale(pais);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        this.getBaseContext().getResources().updateConfiguration(config, null);
        this.saveConfig();
	}
	
	/**
	 * A new best score is sent to the records server straight away; the JSON of a game in play is
	 * kept so it can be resumed or saved, and a finished game leaves partida null.
	 */
	private void updateGameData(GameView gameView){
		if (gameView != null) {
			// The comparison uses getMaxScore, but the score sent to the server is getScore.
			if (this.maxScore < gameView.getMaxScore()) {
				this.maxScore = gameView.getMaxScore();
				this.onGetRecords("addRecord", this.name, gameView.getScore());
			}

			if (!gameView.isGameOver()){
				this.partida = gameView.getJsonGame();
			} else {
				this.partida = null;
			}
		}
	}

	/**
	 * The game state is read from gameView first; nothing at all is written while gameView and
	 * partida are both still null, and a null partida clears the saved one. maxScore is narrowed
	 * to int for storage.
	 */
	private void saveConfig(){
		this.updateGameData(this.gameView);
		if (this.gameView != null || this.partida != null) {
			SharedPreferences.Editor editor = this.settings.edit();

			editor.putInt(SETTING_MIDA, this.mida);
			editor.putInt(SETTING_IDIOMA, this.idioma);
			editor.putBoolean(SETTING_AUDIO, this.audio);
			editor.putInt(SETTING_MAX_SCORE, (int) this.maxScore);
			editor.putString(SETTING_PLAYER_NAME, this.name);
			editor.putInt(SETTING_CONTADOR_PARTIDES, this.partides);
			editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED, googlePlayVoted);

			editor.putString(SETTING_PARTIDA, this.partida );

			editor.commit();
		}

	}

	/**
	 * Writes only the name, so it is stored even when saveConfig would write nothing.
	 */
	public void savePlayerName(){
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putString(SETTING_PLAYER_NAME, this.name);
		editor.commit();
	}
	
	/**
	 * Runs on the records thread. A null record or a failed serialisation stores null under the
	 * key for the current board size.
	 */
	private void saveRecord(Record r){
		String res = null;
		if (r != null) {
			try {
				res = activity.getJson().toJson(r);
			} catch (Exception e) {
			}
		}
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putString(SETTING_MY_RECORD + "_" + getCodiRecord(), res );
		editor.commit();
	}
	
	@SuppressWarnings("unused")
	private void openPackage(String appPackage){
		Intent intent = getPackageManager().getLaunchIntentForPackage(appPackage);
		
		if (intent == null || getPackageName().equals(appPackage)){ 
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appPackage));
		}
		startActivity(intent);
	}

	/**
	 * Only the main menu has a layout. For PAGE_GAME the surface is left empty so that refreshGame
	 * can add gameView.
	 */
	public void changePage(int page) {
		this.page = page;
		int idPagina = -1;
		if (page == PAGE_MAIN_MENU) idPagina = R.layout.page_main_menu;

		surface.removeAllViews();
		if (idPagina !=-1) LayoutInflater.from(activity.getApplicationContext()).inflate(idPagina, surface, true);		
	}
	
	@SuppressWarnings("unused")
	private void openUrl (String url) {
		if (url != null) {
			if (!StringUtils.copy(url, 4).equalsIgnoreCase("http")) url = "http://" + url;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	/**
	 * The chooser's result code is the index of the picked string, which onActivityResult uses as
	 * mida or idioma.
	 */
	public void openComboActivity(int requestCode, String titol, String subTitol, boolean showCancelButton, String strings[]){
		Intent intent = new Intent(activity, ComboActivity.class);
		intent.putExtra("CAPTION", titol);
		intent.putExtra("SUBCAPTION", subTitol);
		intent.putExtra("STRINGS", strings);
		intent.putExtra("SHOW_CANCEL_BUTTON", showCancelButton);
		startActivityForResult(intent, requestCode);
	}
	
	public void openRequestNameActivity(){
		Intent intent = new Intent(activity, RequestNameActivity.class);
		intent.putExtra("NAME", this.name);
		activity.startActivityForResult(intent, REQUEST_NAME);
	}

    /**
     * The score is cast to int. With no gameView, nothing opens and no REQUEST_GAME_SCORE result
     * ever arrives.
     */
    public void openGameScoreActivity(){
		Intent intent = new Intent(activity, GameScoreActivity.class);
		if (gameView != null) {
			intent.putExtra("SCORE", (int) gameView.getScore());
			intent.putExtra("NAME", this.name);
			activity.startActivityForResult(intent, REQUEST_GAME_SCORE);
		}
	}
    
    public void openVotaGooglePlay(){
		Intent intent = new Intent(activity, GooglePlayVoteActivity.class);
		activity.startActivityForResult(intent, REQUEST_VOTAR);
	}

	/**
	 * The share text replaces the #LINK# and #APP_NAME# placeholders with the store link and the
	 * app name.
	 */
	private void shareToSocialApps() {
		String captionApp = getResources().getString(R.string.share);
		captionApp = StringUtils.substString(captionApp, "#LINK#", GOOGLE_PLAY,(byte) 1, 0, true) ;
		captionApp = StringUtils.substString(captionApp, "#APP_NAME#", getResources().getString(R.string.app_name),(byte) 1, 0, true) ;
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), captionApp);
	}
    
	/**
	 * Values outside the table are computed directly; for example, 250 dp at scale 2 gives 250 × 2
	 * + 0.5 = 500.5, which becomes 500.
	 */
	public int getPixels(int dps){
		int res;
		if (dps >= 0 && dps < MAX_SIZES) res = this.sizeInPx[dps];
		else res = (int) (dps * this.SCALE + 0.5f);
		return res;
	}

	/**
	 * Buttons are looked up in the whole activity and null-checked, since a page may lack them.
	 * Listeners are set again on every call.
	 */
	private void refreshBottomPanel(){
		// Posem el boto del nom
		ImageView btnName = (ImageView)findViewById(R.id.btnName);
		if (btnName != null) btnName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				openRequestNameActivity();
			}});
		
		// Posem el boto de l'idioma
		ImageView btnLanguage = (ImageView)findViewById(R.id.btnLanguage);
		if (btnLanguage != null) {
			// The order matches the IDIOMA_ indices, because the picked position returns as the
			// new idioma.
			final String[] strings={getResources().getString(R.string.idioma_catala),
							  getResources().getString(R.string.idioma_espanyol),
							  getResources().getString(R.string.idioma_english),
							  getResources().getString(R.string.idioma_italiano),
		    				  getResources().getString(R.string.idioma_français), null,
		    				  getResources().getString(R.string.idioma_portugues)};	
			
			btnLanguage.setImageResource(IDIOMES_DRAWABLE[this.idioma]);
			btnLanguage.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					openComboActivity( REQUEST_IDIOMA, getResources().getString(R.string.idioma), null, true, strings);
				}});
		}

		// Posem el boto de comparti
		ImageView btnShare = (ImageView)findViewById(R.id.btnShare);
        if (btnShare != null) btnShare.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				shareToSocialApps();
			}});
        
		// Posem el boto d'altres aplicacions
        ImageView btnApps = (ImageView)findViewById(R.id.btnApps);
        if (btnApps != null) btnApps.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				appParams.showInterstitial(3);
			}});

		// Posem el boto d'audio
        ImageView btnAudio = (ImageView)findViewById(R.id.btnAudio);
        if (btnAudio != null){
        	if (this.audio) btnAudio.setImageResource(R.drawable.audio);
        	else btnAudio.setImageResource(R.drawable.audio2);
        	btnAudio.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Redrawing the panel swaps the icon; the new value is stored on the next
					// saveConfig.
					audio = !audio;
					refreshBottomPanel();
					if (gameView != null) gameView.setAudio(audio);
				}});
        }

	}
	

	/**
	 * Adds one row to recordSurface; cont is the zero-based rank. Each found view's id is set to 0
	 * so the next row's findViewById reaches the newly inflated copy instead of an earlier row.
	 */
	private void refreshRecord(LinearLayout recordSurface, Record record, int cont){
		final int[] COLORS = new int[]{Color.rgb(237, 237, 237), Color.rgb(248, 248, 248)};

		LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);

		LinearLayout lineSurface = (LinearLayout)findViewById(R.id.lineSurface);
		if (lineSurface != null) {
			// The lighter tint marks the server's current record, the darker one a row matching
			// myRecord by points and name; other rows alternate two greys. currentRecord is read
			// once, as a records request may clear it meanwhile.
			Record actual = currentRecord;
			if (actual != null && actual.getPosicio() == cont + 1) lineSurface.setBackgroundColor(Color.argb(34, 191, 0, 0));
			else if (myRecord != null && myRecord.getPunts() == record.getPunts() && myRecord.getNom().equals(record.getNom())) lineSurface.setBackgroundColor(Color.argb(85, 191, 0, 0));
			else lineSurface.setBackgroundColor(COLORS[cont % COLORS.length]);
			lineSurface.setId(0);
		}

		TextView idRecord = (TextView)findViewById(R.id.idRecord);
		if (idRecord != null){
			// Rows at rank 21 or below show "+20"; for example, a record at position 34 is drawn
			// with cont 33.
			if (cont >= 20) idRecord.setText("+20");
			else idRecord.setText("#" + NumberToString.toString(cont + 1));
			idRecord.setId(0);
		}
		
		TextView nomRecord = (TextView)findViewById(R.id.nomRecord);
		if (nomRecord != null){
			nomRecord.setText(record.getNom());
			nomRecord.setId(0);
		}
		
		TextView scoreRecord = (TextView)findViewById(R.id.scoreRecord);
		if (scoreRecord != null){
			scoreRecord.setText(NumberToString.toString(record.getPunts()));
			scoreRecord.setId(0);
		}
		
	}
	
	private void refreshMainMenu(){
		
		EditText eMida = (EditText) findViewById(R.id.eMida);
		if (eMida != null){
			eMida.setTextColor(Color.BLACK);
			// mida indexes these four labels.
			final String[] strings={getResources().getString(R.string.tamany_3x3),
					  getResources().getString(R.string.tamany_4x4),
					  getResources().getString(R.string.tamany_5x5),
					  getResources().getString(R.string.tamany_auto)};
			eMida.setText(strings[mida]);
			
			eMida.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					openComboActivity( REQUEST_MIDA, getResources().getString(R.string.mida), null, true, strings);
				
				}});
			}

		final LinearLayout btnPlay =  (LinearLayout)findViewById(R.id.btnPlay);
		final LinearLayout btnContinue =  (LinearLayout)findViewById(R.id.btnContinue);
		if (btnPlay != null && btnContinue != null){
			// Play always starts a new game without saved JSON, discarding any unfinished one. The
			// vote prompt opens on games 5, 15, 25 and so on while not yet voted.
			btnPlay.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Properties gameProps = new Properties();
					gameProps.setProperty("game.size", String.valueOf(mida));
					gameProps.setProperty("game.maxScore", String.valueOf(maxScore));
					gameProps.remove("game.jsonSaved");
					if (gameView != null) gameView.finish();
					gameView = new GameViewPuzzlet(activity, gameProps);								

					gameView.setAudio(audio);
					partides ++;
					if (!googlePlayVoted && partides % 10 == 5) openVotaGooglePlay();					
					partida = null;
					
					refresh(PAGE_GAME);
				}});
			
			// Continue reuses the existing gameView, which still holds the unfinished game.
			if (partida != null){
				btnContinue.setVisibility(View.VISIBLE);
				btnContinue.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						refresh(PAGE_GAME);
				}});
			} else btnContinue.setVisibility(View.GONE);
			
		}
		
		LinearLayout btnPubliInfo = (LinearLayout)findViewById(R.id.btnPubliInfo);
		if (btnPubliInfo != null){
			btnPubliInfo.setVisibility(View.GONE);
			if (name != null) {
				if (name.equalsIgnoreCase("devuser")) btnPubliInfo.setVisibility(View.VISIBLE);
			}
			btnPubliInfo.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					appParams.showVariables();
				
				}});
			}

		// Reloaded on every redraw from the key for the current size, so a size change shows that
		// size's own record.
		myRecord = initMyRecord(settings.getString(SETTING_MY_RECORD + "_" + getCodiRecord(), null));
		// The list is read once, since the records thread may replace it during the loop.
		final Record[] refreshRecords = records;

		LinearLayout recordSurface = (LinearLayout)findViewById(R.id.recordSurface);
		LinearLayout progressSurface = (LinearLayout)findViewById(R.id.progressSurface);
		
		if (recordSurface != null && progressSurface != null) {
			
			if (recordsWorking) {
				progressSurface.setVisibility(View.VISIBLE);
				recordSurface.setVisibility(View.GONE);
			} else {
				progressSurface.setVisibility(View.GONE);
				recordSurface.setVisibility(View.VISIBLE);

				recordSurface.removeAllViews();
				if (refreshRecords == null || refreshRecords.length == 0) {
					LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
					TextView nomRecord = (TextView)findViewById(R.id.nomRecord);
					if (nomRecord != null){
						nomRecord.setText(getResources().getString(R.string.listEmpty));
						nomRecord.setId(0);
				}
				} else {
					for (int cont=0; cont<refreshRecords.length;cont++) refreshRecord(recordSurface, refreshRecords[cont], cont);
					// When the server sent no current record, the stored one is used. If its
					// position lies past the list, it is added as an extra row; for example, with
					// 20 rows and position 34, it is drawn with cont 33.
					if (this.currentRecord == null) this.currentRecord = myRecord;
					Record actual = this.currentRecord;
					if (actual != null && actual.getPosicio() > refreshRecords.length) refreshRecord(recordSurface, actual, actual.getPosicio() - 1);
				}
			}
		}		
	}
	
	/**
	 * The view is added only when it has no parent yet; any failure while adding is ignored.
	 */
	private void refreshGame(){
		try {
			if (this.gameView.getParent() == null) this.surface.addView(this.gameView);
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * The layout is replaced only when the page changes, while the panel and page contents are
	 * rebuilt on every call.
	 */
	public void refresh(int page){
		if (this.page != page) changePage(page);
		refreshBottomPanel();
		if (page == PAGE_MAIN_MENU ) refreshMainMenu();
		else if (page == PAGE_GAME) refreshGame();
	}

	public void refresh(){
		this.refresh(this.page);
	}

	/**
	 * Handles the actions that onHandle packs: REFRESH redraws, INIT_PUBLICITAT starts ads and
	 * redraws the panel, and INTERTITIAL_COMPLITED finishes the activity; any other action is
	 * ignored.
	 */
	public void refresh(Bundle bundle){
		String action = null;
		if (bundle != null) action = bundle.getString("action");
		if (action != null) {
			if (action.equals("REFRESH")) refresh();
			else if (action.equals("INIT_PUBLICITAT")) {
				appParams.initPublicitat();
				refreshBottomPanel();
			} else if (action.equals("INTERTITIAL_COMPLITED")){
				this.finish();					
			}
		}
	}

}
