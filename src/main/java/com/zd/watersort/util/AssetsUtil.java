/*
 * Central libGDX asset registry for the game. One static AssetManager is created with custom
 * loaders and bulk-queued with sounds, atlases, Spine skeletons and particle effects, and its
 * finished assets are then copied into public static fields. The expected order is init_device,
 * init, load, repeated update until it returns true, then loadFinished; each step relies on state
 * set by the one before it. Which container layers, fill skeletons and container particles get
 * queued depends on Model.containerID and Model.colorID at load time, and the get methods load
 * other variants later with blocking calls. Shop and special-level CSV tables are parsed into
 * lists alongside.
 */
package com.zd.watersort.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.MyParticleEffect;
import com.badlogic.gdx.graphics.g2d.MyParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonData;
import com.zd.watersort.GameConfig;
import com.zd.watersort.base.SkeletonDataLoader;
import com.zd.watersort.bean.ShopConfig;
import com.zd.watersort.bean.ShopData;
import com.zd.watersort.bean.SpLevelPosition;
import com.zd.watersort.loader.MiniTextureAtlasLoader;
import com.zd.watersort.loader.MiniTextureLoader;
import com.zd.watersort.util.plist.PlistAtlas;
import com.zd.watersort.util.plist.PlistAtlasLoader;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * All members are static, so every caller shares the same manager and the same asset fields.
 */
public class AssetsUtil {

	/**
	 * Fixed virtual world size, portrait 1080 by 1920.
	 */
	public static final float FIX_WORLD_WIDTH = 1080;
	public static final float FIX_WORLD_HEIGHT = 1920;

	public static AssetManager assetManager;

	/**
	 * The 720 by 1280 defaults apply until assigned from outside; init_device reads these together
	 * with sdk_version and device_name, so they must be set before it runs.
	 */
	public static int screen_height = 1280;
	public static int screen_width = 720;
	/**
	 * Left at 0 if never assigned, which init_device treats as below 21, so the device is marked
	 * poor.
	 */
	public static int sdk_version;
	public static String device_name;
	/**
	 * Read by init to choose texture loaders, so it only has effect if init_device ran before
	 * init.
	 */
	public static boolean isPoorPhone = false;
	public static int numSamples;

	/**
	 * Marks the device poor when the pixel area is under 153600, the model matches one of three
	 * listed names, or the SDK level is under 21. Example: 400x320 = 128000 is poor; 480x320 =
	 * 153600 is not, since the test is strict; the 720x1280 default gives 921600.
	 */
	public static void init_device() {
		if (screen_width*screen_height < 153600 || "DROID X2".equals(device_name) || "MT25i".equals(device_name)
		|| "SM-J100VPP".equals(device_name)
		|| sdk_version < 21) {
			isPoorPhone = true;
		} else {
			isPoorPhone = false;
		}
	}

	/**
	 * Creates a fresh manager and registers loaders for the custom types before anything is
	 * queued, since AssetManager throws when asked to load a type with no registered loader. The
	 * TextureAtlas and Texture loaders replaced on poor devices also serve every later atlas or
	 * texture request, including those in load and the lazy getters.
	 */
	public static void init() {
		assetManager = new AssetManager();
		assetManager.setLoader(PlistAtlas.class, new PlistAtlasLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ManagerUIEditor.class, new ManagerUILoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ParticleEffect.class, new ParticleEffectLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(MyParticleEffect.class, new MyParticleEffectLoader(assetManager.getFileHandleResolver()));
		// low-end devices load downscaled textures
		if (isPoorPhone) {
			// Scale 0.5 below SDK 18, otherwise 0.8; devices that are not poor keep the stock
			// loaders.
			if (sdk_version < 18) {
				assetManager.setLoader(TextureAtlas.class, new MiniTextureAtlasLoader(assetManager.getFileHandleResolver(), 0.5f));
				assetManager.setLoader(Texture.class, new MiniTextureLoader(assetManager.getFileHandleResolver(), 0.5f));
			} else {
				assetManager.setLoader(TextureAtlas.class, new MiniTextureAtlasLoader(assetManager.getFileHandleResolver(), 0.8f));
				assetManager.setLoader(Texture.class, new MiniTextureLoader(assetManager.getFileHandleResolver(), 0.8f));
			}
		}
	}


	/**
	 * Returns the already loaded skeleton if present; otherwise queues it and blocks only until
	 * that single asset finishes, leaving other queued assets pending.
	 */
	public static SkeletonData loadAnimationAndReturn(String filePath) {
		if (assetManager.isLoaded(filePath, SkeletonData.class)) {//手动加载资源
			return assetManager.get(filePath, SkeletonData.class);
		} else {
			assetManager.load(filePath, SkeletonData.class);
			assetManager.finishLoadingAsset(filePath);
			return assetManager.get(filePath, SkeletonData.class);
		}
	}

	public static MyParticleEffect loadParticleEffectAndReturn(String filePath) {
		if (assetManager.isLoaded(filePath, MyParticleEffect.class)) {//手动加载资源
			return assetManager.get(filePath, MyParticleEffect.class);
		} else {
			assetManager.load(filePath, MyParticleEffect.class);
			assetManager.finishLoadingAsset(filePath);
			return assetManager.get(filePath, MyParticleEffect.class);
		}
	}

	/**
	 * Unlike the two methods above, isLoaded here ignores the type, and finishLoading blocks until
	 * the entire queue is done, so any assets still queued by load are finished as a side effect.
	 */
	public static Texture loadImageAndReturn(String filePath) {
		if (!assetManager.isLoaded(filePath)) {
			assetManager.load(filePath, Texture.class);
			assetManager.finishLoading();
		}
		return assetManager.get(filePath, Texture.class);
	}

	/**
	 * Advances loading for up to the given number of milliseconds and returns true once the queue
	 * is empty, which is the signal to call loadFinished.
	 */
	public static boolean update(int time) {
		return assetManager.update(time);
	}

	/**
	 * A single loading step with no time budget; it has the same true-when-done contract.
	 */
	public static boolean update() {
		return assetManager.update();
	}

	/**
	 * Nulling the field makes a second call a no-op; init must run again before any other method
	 * here is used.
	 */
	public static void dispose() {
		if (assetManager != null) {
			assetManager.dispose();
			assetManager = null;
		}
	}

	/**
	 * Asset fields from here down stay null until load has completed and loadFinished or a lazy
	 * getter has filled them.
	 */
	public static TextureAtlas atlas;
	public static TextureAtlas themeAtlas;
	/**
	 * Indexed [containerID][type]; handleContainer decides which cells are filled.
	 */
	public static TextureRegion[][] containerImage;
	public static Texture[][] containerLayer;
	public static SkeletonData[] containerParticle;
	/**
	 * Indexed by colorID with 9 slots; only the slot for Model.colorID is filled at startup, the
	 * rest by getFullSkeletonData.
	 */
	public static SkeletonData[] full;
	public static SkeletonData dialogBG;
	public static SkeletonData setting;
	public static SkeletonData winGem;
	public static SkeletonData gem;
	public static SkeletonData sweep;
	public static SkeletonData btnBorder;
	public static SkeletonData bonus_title;
	public static SkeletonData flowers;
	public static SkeletonData rotateGem;
	public static SkeletonData levelComplete;
	public static SkeletonData bgAniUp;
	public static SkeletonData bgAniDown;
	public static SkeletonData noads;
	public static SkeletonData dailyEntrance;

	public static ParticleEffect winGemPartile;
	public static ParticleEffect levelCompleteParticle_right;
	public static ParticleEffect levelCompleteParticle_left;

	public static TextureRegion white;
	public static TextureRegion mengbanHei;
	public static TextureRegion wavy_long;
	public static TextureRegion wavy_short;
	public static TextureRegion wavy_shu;
	public static TextureRegion questionMark;

	/**
	 * Only queues the sounds; none is usable until the manager finishes, and none is copied into a
	 * field, so callers fetch them from the manager by path.
	 */
	private static void loadSound() {
		assetManager.load("sound/bottle_down.ogg", Sound.class);
		assetManager.load("sound/bottom_up.ogg", Sound.class);
		assetManager.load("sound/color_finish.ogg", Sound.class);
		assetManager.load("sound/diamond_fly.ogg", Sound.class);
		assetManager.load("sound/flower_blossom.ogg", Sound.class);
		assetManager.load("sound/level_finish.ogg", Sound.class);
		assetManager.load("sound/pour_s1_left.ogg", Sound.class);
		assetManager.load("sound/pour_s1_right.ogg", Sound.class);
		assetManager.load("sound/pour_s1_duplicate.ogg", Sound.class);
		assetManager.load("sound/pour_s2_left.ogg", Sound.class);
		assetManager.load("sound/pour_s2_right.ogg", Sound.class);
		assetManager.load("sound/pour_s2_duplicate.ogg", Sound.class);
		assetManager.load("sound/pour_s3_left.ogg", Sound.class);
		assetManager.load("sound/pour_s3_right.ogg", Sound.class);
		assetManager.load("sound/pour_s3_duplicate.ogg", Sound.class);
		assetManager.load("sound/pour_s4+_left.ogg", Sound.class);
		assetManager.load("sound/pour_s4+_right.ogg", Sound.class);
		assetManager.load("sound/pour_s4+_duplicate.ogg", Sound.class);
		assetManager.load("sound/ui_button.ogg", Sound.class);
		assetManager.load("sound/banner_hardlevel.ogg", Sound.class);
		assetManager.load("sound/banner_win.ogg", Sound.class);
		assetManager.load("sound/diamond_break.ogg", Sound.class);
		assetManager.load("sound/pour_flower.ogg", Sound.class);
		assetManager.load("sound/double.ogg", Sound.class);
		assetManager.load("sound/victory.ogg", Sound.class);
		assetManager.load("sound/reward.ogg", Sound.class);
	}

	/**
	 * Must queue exactly what handleContainer later reads with get, or that get throws. The seven
	 * bottle_N files feed containerLayer[0][4..10].
	 */
	private static void loadContainerLayer() {
		assetManager.load("layer/bottle1_3_color.png", Texture.class);
		assetManager.load("layer/bottle1_4_color.png", Texture.class);
		assetManager.load("layer/bottle1_6_color.png", Texture.class);
		assetManager.load("layer/bottle1_8_color.png", Texture.class);
		for (int i = 1; i < 8; i++) {
			assetManager.load("layer/bottle_" + i + "_color.png", Texture.class);
		}
		// The loop runs once, for i equal to containerID. Example: containerID 3 queues
		// bottle4_color.png plus bottle4_1, bottle4_2 and bottle4_3 _color.png.
		if (Model.containerID > 0) {
			for (int i = Model.containerID; i <= Model.containerID; i++) {
				assetManager.load("layer/bottle" + (i + 1) + "_color.png", Texture.class);
				for (int j = 4; j < 7; j++) {
					assetManager.load("layer/bottle" + (i + 1) + "_" + (j - 3) + "_color.png", Texture.class);
				}
			}
		}
	}

	public static ArrayList<ShopConfig> shopConfig;
	public static ArrayList<ShopData>[] shopDatas;

	/**
	 * Rebuilds shopConfig on every call. Each row's columns line1 to line10 become a 10-element
	 * int array in that order. A missing column or a non-integer value throws, is printed, and
	 * stops the reading; rows already added stay in the list.
	 */
	public static void loadShopConfig(){
		shopConfig = new ArrayList<>();
		CsvReader reader = new CsvReader(Gdx.files.internal("csv/color_show.csv").read(), Charset.defaultCharset());
		try{
			reader.readHeaders();
			while (reader.readRecord()){
				int[] data = new int[10];
				for (int i = 1; i < 11; i++) {
					data[i-1] = Integer.parseInt(reader.get("line" + i));
				}

				shopConfig.add(new ShopConfig(data));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The reader is closed on both success and failure.
			reader.close();
		}
	}

	public static ArrayList<SpLevelPosition> spLevelPositions;

	/**
	 * Loads only once: later calls return the existing list, even if a parse error left it partly
	 * filled.
	 */
	public static void loadSpLevelPosition() {
		//特殊关卡定海神针置位
		if(spLevelPositions != null) {
			return;
		}
		spLevelPositions = new ArrayList<>();

		CsvReader reader = new CsvReader(Gdx.files.internal("csv/special_level_type.csv").read(), Charset.defaultCharset());
		try{
			reader.readHeaders();
			while (reader.readRecord()){
				//查询下标坐标
				ArrayList<Vector2> vectors = new ArrayList<>();
				// The position value is a flat ';'-separated list read in pairs as x,y. Example:
				// "1;2;3;4" gives (1,2) and (3,4); an odd count throws and ends parsing for all
				// remaining rows.
				String[] poss = reader.get("position").split(";");
				for(int i = 0; i < poss.length; i+=2) {
					vectors.add(new Vector2(Integer.parseInt(poss[i]), Integer.parseInt(poss[i+1])));
				}
				//辅助图片坐标
				String[] assistPosition = reader.get("assistPosition").split(";");
				// Only the first two numbers of assistPosition are used.
				Vector2 vector2 = new Vector2(Integer.parseInt(assistPosition[0]), Integer.parseInt(assistPosition[1]));

				SpLevelPosition position = new SpLevelPosition(
						Integer.parseInt(reader.get("id")),
						Integer.parseInt(reader.get("containerNum")),
						vectors,
						Integer.parseInt(reader.get("assist")),
						vector2,
						Integer.parseInt(reader.get("popupID"))
				);
				spLevelPositions.add(position);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			reader.close();
		}
	}

	/**
	 * Splits shop rows into three lists: index 0 bg, 1 bottle, 2 color, matching shopData.type.
	 * typeID is the row's position within its own list, counted in file order. Example: rows bg,
	 * bottle, bg get typeIDs 0, 0, 1.
	 */
	private static void loadShopData(){
		shopDatas = new ArrayList[3];
		for (int i = 0; i < 3; i++) {
			shopDatas[i] = new ArrayList<>();
		}
		CsvReader reader = new CsvReader(Gdx.files.internal("csv/shop_config.csv").read(), Charset.defaultCharset());
		try{
			reader.readHeaders();

			int currBg = 0;
			int currBottle = 0;
			int currColor = 0;
			while (reader.readRecord()){
				ShopData shopData = new ShopData();
				shopData.id = Integer.parseInt(reader.get("id"));

				String themeType = reader.get("themeType");
				// A themeType other than these three adds the row to no list and leaves type and
				// typeID at their defaults, though its cost and price fields are still set.
				switch (themeType) {
					case "bg":
						shopData.type = 0;
						// Adding the row before its remaining fields are set works because the
						// list holds the same object that is filled in below.
						shopDatas[0].add(shopData);
						shopData.typeID = currBg++;
						break;
					case "bottle":
						shopData.type = 1;
						shopDatas[1].add(shopData);
						shopData.typeID = currBottle++;
						break;
					case "color":
						shopData.type = 2;
						shopDatas[2].add(shopData);
						shopData.typeID = currColor++;
						break;
				}

				// A cost of gem gives costType 1 and video gives 2; anything else gives 0 with
				// costPrice "0". The price field keeps the raw column in every case.
				String cost = reader.get("cost");
				if(cost.equals("gem")){
					shopData.costType = 1;
					shopData.costPrice = reader.get("price");
				}else if(cost.equals("video")){
					shopData.costType = 2;
					shopData.costPrice = reader.get("price");
				}else {
					shopData.costType = 0;
					shopData.costPrice = "0";
				}
				shopData.price = reader.get("price");
				shopData.skuid = reader.get("skuid");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			reader.close();
		}
	}

	/**
	 * Only queues work, apart from the two CSV reads, which run at once; callers must drive update
	 * until it returns true and then call loadFinished. Model.containerID and Model.colorID are
	 * read now and again in loadFinished, so changing them in between makes loadFinished ask for
	 * paths that were never queued.
	 */
	public static void load() {
		loadShopData();
		loadShopConfig();
		loadSound();
		assetManager.load("atlas/containerAtlas.atlas", TextureAtlas.class);
		assetManager.load("atlas/themeAtlas.atlas", TextureAtlas.class);
		loadContainerLayer();
		assetManager.load("animation/full/color" + (Model.colorID+1) + ".json", SkeletonData.class);
		assetManager.load("particle/full/full.atlas", TextureAtlas.class);

		ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
		particleEffectParameter.atlasFile = "particle/full/full.atlas";
		// color1_kuan is always queued, and the branch below adds the current color's variant.
		// Example: colorID 2 with containerID 0 queues color3_kuan; with any other containerID it
		// queues color3_lizi.
		assetManager.load("particle/full/color1_kuan", ParticleEffect.class, particleEffectParameter);

		if (Model.containerID == 0) {
			assetManager.load("particle/full/color"+(Model.colorID + 1)+"_kuan", ParticleEffect.class, particleEffectParameter);
		} else {
			assetManager.load("particle/full/color" + (Model.colorID + 1) + "_lizi", ParticleEffect.class, particleEffectParameter);
		}



		// Records the container whose layers were queued.
		currContainerID = Model.containerID;

		if (GameConfig.bVersion) {
			ParticleEffectLoader.ParticleEffectParameter fullbParticleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
			fullbParticleEffectParameter.atlasFile = "particle/fullb/full.atlas";
			// These four sizes match the which values that getFullParticleEffectB can return
			// without an extra load.
			assetManager.load("particle/fullb/color1_1_3_lizi", ParticleEffect.class, fullbParticleEffectParameter);
			assetManager.load("particle/fullb/color1_1_4_lizi", ParticleEffect.class, fullbParticleEffectParameter);
			assetManager.load("particle/fullb/color1_1_6_lizi", ParticleEffect.class, fullbParticleEffectParameter);
			assetManager.load("particle/fullb/color1_1_8_lizi", ParticleEffect.class, fullbParticleEffectParameter);
			assetManager.load("particle/kuang/color1_bian", MyParticleEffect.class);
			assetManager.load("animation/color_bian.json", SkeletonData.class);
		}
		assetManager.load("animation/containerParticle/buguize_lizi2.json", SkeletonData.class);
		// Same colorID mapping as in loadFinished and getContainerParticle. Case 0 queues nothing
		// more because slot 0 always holds buguize_lizi2, queued just above.
		switch (Model.colorID) {
			case 1:
				assetManager.load("animation/containerParticle/yuandian_lizi.json", SkeletonData.class);
				break;
			case 7:
				assetManager.load("animation/containerParticle/liusha_lizi.json", SkeletonData.class);
				break;
			case 8:
				assetManager.load("animation/containerParticle/xingkong_lizi.json", SkeletonData.class);
				break;
			case 0:

				break;
			default:
				assetManager.load("animation/containerParticle/buguize_color" + (Model.colorID+1) + ".json", SkeletonData.class);
				break;
		}
		assetManager.load("animation/1_3_1_bonus_level.json", SkeletonData.class);
		assetManager.load("animation/setting.json", SkeletonData.class);
		assetManager.load("animation/5_6_1_noads.json", SkeletonData.class);
		assetManager.load("animation/gem.json", SkeletonData.class);
		assetManager.load("animation/saoguang.json", SkeletonData.class);
		assetManager.load("animation/jiesuan.json", SkeletonData.class);
		assetManager.load("animation/anniu.json", SkeletonData.class);
		assetManager.load("animation/level.json", SkeletonData.class);
		assetManager.load("animation/flower.json", SkeletonData.class);
		assetManager.load("animation/zuanshi.json", SkeletonData.class);
		assetManager.load("animation/finish.json", SkeletonData.class);
		assetManager.load("animation/daily_entrance.json", SkeletonData.class);
		assetManager.load("animation/bg/bg_bl_a.json", SkeletonData.class);
		assetManager.load("animation/bg/bg_bl_b.json", SkeletonData.class);
		assetManager.load("animation/shiguantishi.json", SkeletonData.class);

		assetManager.load("particle/complete/complete.atlas", TextureAtlas.class);
		assetManager.load("particle/winGem/winGem.atlas", TextureAtlas.class);
		ParticleEffectLoader.ParticleEffectParameter winParticleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
		winParticleEffectParameter.atlasFile = "particle/winGem/winGem.atlas";
		assetManager.load("particle/winGem/zuanshi_lizi", ParticleEffect.class, winParticleEffectParameter);
		ParticleEffectLoader.ParticleEffectParameter completeParticleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
		completeParticleEffectParameter.atlasFile = "particle/complete/complete.atlas";
		assetManager.load("particle/complete/you_lizi", ParticleEffect.class, completeParticleEffectParameter);
		assetManager.load("particle/complete/zuo_lizi", ParticleEffect.class, completeParticleEffectParameter);

		assetManager.load("particle/unlock/jiesuo1", ParticleEffect.class);
		assetManager.load("particle/unlock/jiesuo2", ParticleEffect.class);
		assetManager.load("animation/newWin/jindu_glow.json", SkeletonData.class);
		assetManager.load("animation/newWin/jiesuan_gem.json", SkeletonData.class);
		assetManager.load("animation/newWin/lihe.json", SkeletonData.class);
		assetManager.load("animation/newWin/victory.json", SkeletonData.class);

		assetManager.load("particle/winCaidai/luo_caidai", MyParticleEffect.class);

		// The loader parameter is given the res/ prefix and this manager.
		assetManager.load("res/newWin/win.json", ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("res/", assetManager));
	}

	/**
	 * Requires the queue from load to be complete, since AssetManager.get throws for an asset that
	 * is not yet loaded. atlas is assigned before handleContainer because that method looks up
	 * regions in it.
	 */
	public static void loadFinished() {


		atlas = assetManager.get("atlas/containerAtlas.atlas", TextureAtlas.class);
		themeAtlas = assetManager.get("atlas/themeAtlas.atlas", TextureAtlas.class);
		handleContainer();

		white = atlas.findRegion("white");
		// white and mengbanHei are the same region.
		mengbanHei = atlas.findRegion("white");
		wavy_long = atlas.findRegion("water1");
		wavy_short = atlas.findRegion("water2");
		wavy_shu = atlas.findRegion("water3");
		questionMark = atlas.findRegion("wenhao");

		full = new SkeletonData[9];
		// The array is sized for colorIDs 0 to 8; a colorID of 9 or more throws here.
		full[Model.colorID] = assetManager.get("animation/full/color" + (Model.colorID+1) + ".json");

		containerParticle = new SkeletonData[9];
		containerParticle[0] = assetManager.get("animation/containerParticle/buguize_lizi2.json");
		switch (Model.colorID) {
			case 1:
				containerParticle[1] = assetManager.get("animation/containerParticle/yuandian_lizi.json");
				break;
			case 7:
				containerParticle[7] = assetManager.get("animation/containerParticle/liusha_lizi.json");
				break;
			case 8:
				containerParticle[8] = assetManager.get("animation/containerParticle/xingkong_lizi.json");
				break;
			case 0:
				break;
			default:
				// The slot equals colorID for the buguize_colorN files. Example: colorID 4 fills
				// containerParticle[4] from buguize_color5.json.
				containerParticle[Model.colorID] = assetManager.get("animation/containerParticle/buguize_color" + (Model.colorID+1)+ ".json");
				break;
		}

		dialogBG = assetManager.get("animation/1_3_1_bonus_level.json");
		setting = assetManager.get("animation/setting.json");
		noads = assetManager.get("animation/5_6_1_noads.json");
		gem = assetManager.get("animation/gem.json");
		sweep = assetManager.get("animation/saoguang.json");
		winGem = assetManager.get("animation/jiesuan.json");
		btnBorder = assetManager.get("animation/anniu.json");
		bonus_title = assetManager.get("animation/level.json");
		flowers = assetManager.get("animation/flower.json");
		rotateGem = assetManager.get("animation/zuanshi.json");
		levelComplete = assetManager.get("animation/finish.json");
		dailyEntrance = assetManager.get("animation/daily_entrance.json");
		bgAniUp = assetManager.get("animation/bg/bg_bl_a.json");
		bgAniDown = assetManager.get("animation/bg/bg_bl_b.json");
		winGemPartile = assetManager.get("particle/winGem/zuanshi_lizi");
		levelCompleteParticle_left = assetManager.get("particle/complete/zuo_lizi");
		levelCompleteParticle_right = assetManager.get("particle/complete/you_lizi");
	}

	/**
	 * Builds the [container][type] grids. Row 0 fills all 11 columns; rows 1 to 11 fill only
	 * columns 1, 4, 5 and 6, from regions bottleN, bottleN_1, bottleN_2 and bottleN_3 with N = row
	 * + 1. findRegion returns null for names the atlas lacks, so those cells stay null.
	 */
	private static void handleContainer() {
		containerImage = new TextureRegion[12][11];
		containerImage[0][0] = atlas.findRegion("bottle1_3");
		containerImage[0][1] = atlas.findRegion("bottle1_4");
		containerImage[0][2] = atlas.findRegion("bottle1_6");
		containerImage[0][3] = atlas.findRegion("bottle1_8");
		containerImage[0][4] = atlas.findRegion("bottle1_8_1");
		containerImage[0][5] = atlas.findRegion("bottle1_8_2");
		containerImage[0][6] = atlas.findRegion("bottle1_8_3");
		containerImage[0][7] = atlas.findRegion("bottle1_8_4");
		containerImage[0][8] = atlas.findRegion("bottle1_8_5");
		containerImage[0][9] = atlas.findRegion("bottle1_8_6");
		containerImage[0][10] = atlas.findRegion("bottle1_8_7");

		for (int i = 1; i < 12; i++) {
			containerImage[i][1] = atlas.findRegion("bottle" + (i + 1));
			containerImage[i][4] = atlas.findRegion("bottle" + (i + 1) + "_1");
			containerImage[i][5] = atlas.findRegion("bottle" + (i + 1) + "_2");
			containerImage[i][6] = atlas.findRegion("bottle" + (i + 1) + "_3");

		}

		// Only row 0 and the current container's row are filled here; getContainerLayer loads
		// other rows on request.
		containerLayer = new Texture[12][11];
		containerLayer[0][0] = assetManager.get("layer/bottle1_3_color.png", Texture.class);
		containerLayer[0][1] = assetManager.get("layer/bottle1_4_color.png", Texture.class);
		containerLayer[0][2] = assetManager.get("layer/bottle1_6_color.png", Texture.class);
		containerLayer[0][3] = assetManager.get("layer/bottle1_8_color.png", Texture.class);
		for (int i = 4; i < 11; i++) {
			// Column i maps to bottle_(i-3): column 4 is bottle_1 and column 10 is bottle_7,
			// matching the seven files queued in loadContainerLayer.
			containerLayer[0][i] = assetManager.get("layer/bottle_" + (i - 3) + "_color.png", Texture.class);
		}

		if (Model.containerID > 0) {
			for (int i = Model.containerID; i <= Model.containerID; i++) {
				containerLayer[i][1] = assetManager.get("layer/bottle" + (i + 1) + "_color.png", Texture.class);
				for (int j = 4; j < 7; j++) {
					containerLayer[i][j] = assetManager.get("layer/bottle" + (i + 1) + "_" + (j - 3) + "_color.png", Texture.class);
				}
			}
		}
	}

	/**
	 * Drops the manager's reference to gem.json, queues it again and blocks until this one file is
	 * ready, then refreshes the gem field from the manager.
	 */
	public static void reLoadGemFly() {
		if (assetManager.isLoaded("animation/gem.json")) {
			assetManager.unload("animation/gem.json");
		}
		assetManager.load("animation/gem.json", SkeletonData.class);
		assetManager.finishLoadingAsset("animation/gem.json");
		gem = assetManager.get("animation/gem.json", SkeletonData.class);
	}

	/**
	 * Set by load from Model.containerID at queue time.
	 */
	public static int currContainerID;

	/**
	 * A type of 0 selects the _kuan effect and any other value selects _lizi. Example: colorID 0
	 * with type 1 gives particle/full/color1_lizi. A missing effect is loaded with a blocking
	 * finishLoading that also completes anything else still queued, and the manager's shared
	 * instance is returned.
	 */
	public static ParticleEffect getFullParticleEffect(int colorID, int type) {
		String suffix;
		if (type==0) {
			suffix = "_kuan";
		} else {
			suffix = "_lizi";
		}
		if (!assetManager.isLoaded("particle/full/color"+(colorID+1)+suffix)) {
			ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
			particleEffectParameter.atlasFile = "particle/full/full.atlas";
			assetManager.load("particle/full/color"+(colorID+1)+suffix, ParticleEffect.class, particleEffectParameter);
			assetManager.finishLoading();
		}
		return assetManager.get("particle/full/color" + (colorID+1) + suffix);
	}

	/**
	 * Caches into full, so each color is fetched from the manager once; colorID must be 0 to 8.
	 */
	public static SkeletonData getFullSkeletonData(int colorID) {
		if (full[colorID] == null) {
			assetManager.load("animation/full/color"+(colorID+1)+".json", SkeletonData.class);
			assetManager.finishLoading();
			full[colorID] = assetManager.get("animation/full/color"+(colorID+1)+".json");
		}
		return full[colorID];
	}

	/**
	 * On a null cell, loads all four layers for that container and fills columns 1, 4, 5 and 6. A
	 * type outside those columns on a row other than 0 still returns null afterwards. Example:
	 * containerID 2 with type 5 loads the bottle3 layer files and returns bottle3_2_color.png.
	 */
	public static Texture getContainerLayer(int containerID, int type) {
		if (containerLayer[containerID][type] == null) {
			assetManager.load("layer/bottle"+(containerID+1)+"_color.png", Texture.class);
			for (int i = 4; i < 7; i++) {
				assetManager.load("layer/bottle"+(containerID+1)+"_"+(i-3)+"_color.png", Texture.class);
			}
			assetManager.finishLoading();
			containerLayer[containerID][1] = assetManager.get("layer/bottle"+(containerID+1)+"_color.png", Texture.class);
			for (int i = 4; i < 7; i++) {
				containerLayer[containerID][i] = assetManager.get("layer/bottle"+(containerID+1)+"_"+(i-3)+"_color.png", Texture.class);
			}
		}
		return containerLayer[containerID][type];
	}

	/**
	 * The load is chosen by Model.colorID, not by type, so only the current color's slot is
	 * filled; if type names another empty slot, null is still returned. With colorID 0 nothing is
	 * queued, and finishLoading only drains whatever is already pending.
	 */
	public static SkeletonData getContainerParticle(int type) {
		if (containerParticle[type] == null) {
			switch (Model.colorID) {
				case 1:
					assetManager.load("animation/containerParticle/yuandian_lizi.json", SkeletonData.class);
					break;
				case 7:
					assetManager.load("animation/containerParticle/liusha_lizi.json", SkeletonData.class);
					break;
				case 8:
					assetManager.load("animation/containerParticle/xingkong_lizi.json", SkeletonData.class);
					break;
				case 0:

					break;
				default:
					assetManager.load("animation/containerParticle/buguize_color" + (Model.colorID+1) + ".json", SkeletonData.class);
					break;
			}
			assetManager.finishLoading();
			switch (Model.colorID) {
				case 1:
					containerParticle[1] = assetManager.get("animation/containerParticle/yuandian_lizi.json");
					break;
				case 7:
					containerParticle[7] = assetManager.get("animation/containerParticle/liusha_lizi.json");
					break;
				case 8:
					containerParticle[8] = assetManager.get("animation/containerParticle/xingkong_lizi.json");
					break;
				case 0:
					break;
				default:
					containerParticle[Model.colorID] = assetManager.get("animation/containerParticle/buguize_color" + (Model.colorID+1) + ".json");
					break;
			}
		}
		return containerParticle[type];
	}

	/**
	 * which is inserted directly into the path; for example, 6 gives
	 * particle/fullb/color1_1_6_lizi. Values 3, 4, 6 and 8 are queued by load when
	 * GameConfig.bVersion is set; any other value loads here with a blocking finishLoading.
	 */
	public static ParticleEffect getFullParticleEffectB(int which) {
		ParticleEffectLoader.ParticleEffectParameter particleEffectParameter = new ParticleEffectLoader.ParticleEffectParameter();
		particleEffectParameter.atlasFile = "particle/fullb/full.atlas";
		if (!assetManager.isLoaded("particle/fullb/color1_1_"+which+"_lizi")) {
			assetManager.load("particle/fullb/color1_1_"+which+"_lizi", ParticleEffect.class, particleEffectParameter);
			assetManager.finishLoading();
		}
		return assetManager.get("particle/fullb/color1_1_"+which+"_lizi");
	}

}
