/*
 * Loads the game's fixed tables from CSV assets, builds the shared fonts, and offers a few battle
 * and progress lookups. The constructor first creates five fonts. For each table it then calls
 * readCSVsLines to size the table, followed by the matching reader, which allocates an array of
 * that size and fills it row by row. Most readers skip a header line; the item reader keeps its
 * first line as data, so its size is one more than the counted lines. Public fields such as
 * fusionLink, ehd and levelCap are mutable state that the constructor sets to defaults.
 */
package isy.hina.factory.mld;

import android.content.res.AssetManager;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class GameData {
	
	//雛のスキルのデータベース
	public SkillData[] sd;
	public int skillMAX;
	
//	雛基本データベース
    public HinaBaseData[] hbsd;
    public int DataHinaMax;
    public final int HaveHinaMax = 50;
	                                                                 
//	特性データベース
    public TokuseiData[] td;
    public int tokuseiMAX;
    
//    アイテムデータベース
    public ItemData[] id;
    public int imax;
    public void readItemCSV(MultiSceneActivity ba){
    	id = new ItemData[imax];
    	AssetManager as = ba.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		String line;
		StringTokenizer token;
		String name;
		String info;
		int i=0;
		
		try {
			is = as.open("data/itemdata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){
				// StringTokenizer drops empty fields, so two adjacent commas merge and the later
				// columns shift left. A line with fewer fields than expected throws
				// NoSuchElementException, which is not caught here.
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
				info = token.nextToken().replaceAll("@n", "\n");
				
				id[i] = new ItemData(name, info);
				i++;
			}
			
			reader.close();
		} catch (IOException e) {
			// On an I/O failure the stack trace is printed and any slots not yet filled stay null.
			e.printStackTrace();
		}
    }
    
//    地域データベース
    public AreaData[] ad;
    public int areaMAX;
    
//    クエストデータベース
    public QuestData[] qd;
    public int questMAX;

//   　イベント用クエストデータベース
    public QuestData[] eqd;
    public int eqmax;
  
//  フュージョンに関するプレイヤーのユニット管理情報
    public int[] fusionLink = new int[2];
    
    public int sopeLink;
    
//  敵データ
    public int enemyNum;
    /**
     * Four enemy slots; the constructor fills each with a fresh HinaData, so none is null
     * afterwards.
     */
    public HinaData[] ehd = new HinaData[4];
   
//  クエストの最大数に関するもの
    public int questCap = 32;
    
//    共通画像を読み込んでセットする
    public AnimatedSprite getCommonanisp(String imageFile, int tilex, int tiley, MultiSceneActivity msa){
    	// Builds the asset path "common/<imageFile>.png" and passes it, with tilex and tiley
    	// unchanged, to the activity's resource helper.
    	return msa.getResourceUtil().getAnimatedSprite("common/"+imageFile+".png", tilex, tiley);
    }
    
    public AnimatedSprite getCommonanispExtra(String imageFile, int tilex, int tiley, MultiSceneActivity msa){
    	// Same path rule as getCommonanisp, but goes through the helper's Extra loader.
    	return msa.getResourceUtil().getAnimatedSpriteExtra("common/"+imageFile+".png", tilex, tiley);
    }
    
    public Sprite getCommonsp(String imageFile, MultiSceneActivity msa){
    	return msa.getResourceUtil().getSprite("common/"+imageFile+".png");
    }
    
    public GameData(MultiSceneActivity msa){
    	BitmapTextureAtlas btar2;
    	BitmapTextureAtlas btar3;
    	BitmapTextureAtlas btar4;
        
        // Each font gets its own new 1024x1024 atlas with bilinear filtering. btar4 is reused only
        // as a variable, so no two fonts share texture space. The plain fonts are yasasisa.ttf in
        // white, antialiased, at sizes 22, 24, 26 and 30.
        btar2 = new BitmapTextureAtlas( msa.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR );
        this.font_22 = FontFactory.createFromAsset( msa.getFontManager(), btar2, msa.getAssets(),"font/yasasisa.ttf", 22, true, Color.WHITE);
        this.font_22.load();
        
        btar3 = new BitmapTextureAtlas(msa.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        this.font_24 = FontFactory.createFromAsset(msa.getFontManager(), btar3, msa.getAssets(),"font/yasasisa.ttf", 24, true, Color.WHITE);
        this.font_24.load();
        
        btar4 = new BitmapTextureAtlas( msa.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR );
        this.font_26 = FontFactory.createFromAsset( msa.getFontManager(), btar4, msa.getAssets(),"font/yasasisa.ttf", 26, true, Color.WHITE);
        this.font_26.load();
        
        btar4 = new BitmapTextureAtlas( msa.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR );
        this.font_30 = FontFactory.createFromAsset( msa.getFontManager(), btar4, msa.getAssets(),"font/yasasisa.ttf", 30, true, Color.WHITE);
        this.font_30.load();
        
        btar4 = new BitmapTextureAtlas( msa.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR );
        // The battle font uses haranyan.ttf at size 30 in white, with a black stroke of width 1.
        this.font_BattleS = FontFactory.createStrokeFromAsset( msa.getFontManager(), btar4, msa.getAssets(),"font/haranyan.ttf", 30, true, Color.WHITE, 1, Color.BLACK);
        this.font_BattleS.load();

    	//スキルデータを取得
        skillMAX = this.readCSVsLines(msa, "skilldata");
        this.readSkillCSV(msa);
        
    	//雛データを取得
        DataHinaMax = this.readCSVsLines(msa, "hinadata");
        this.readHinaCSV(msa);
    	
    	//特性データを取得
        tokuseiMAX = this.readCSVsLines(msa, "tokuseidata");
        this.readTokuseiCSV(msa);
        
        //地域データを取得
        areaMAX = this.readCSVsLines(msa, "areadata");
        this.readAreaCSV(msa);
        
        //クエストデータを取得
        questMAX = this.readCSVsLines(msa, "questdata");
        this.readQuestCSV(msa);
        
        //イベントクエストデータを取得
        eqmax = this.readCSVsLines(msa, "EventQuestdata");
        this.readEventQuestCSV(msa);
        
        //アイテムデータを取得
        imax = this.readCSVsLines(msa, "itemdata") + 1;
        this.readItemCSV(msa);
        
        // The link values start at -1, which is outside every array index.
        fusionLink[0] = -1;
        fusionLink[1] = -1;
        sopeLink = -1;
        
        enemyNum = 1;
        for(int w = 0; w < 4; w++){
        	ehd[w] = new HinaData();
        }
        
        // levelCap starts at 40, the same value getLevelCap returns for progress up to 10.
        loadedBattleSkillName = false;
        levelCap = 40;
        vsMode = 0;
        
    }
    
    /**
     * Maps a speed setting to a multiplier that drops by 0.1 per step. 0 gives 1.0 and 3 gives
     * 0.7, while any value above 4 or below 0 falls to the default of 0.5.
     */
    public float getBattleSpd(int battleSpeed){
    	switch(battleSpeed){
    	case 0: return 1.0f;
    	case 1: return 0.9f;
    	case 2: return 0.8f;
    	case 3: return 0.7f;
    	case 4: return 0.6f;
    	default: return 0.5f;
    	}
    	
    }
    
    public String getTypeName(int id){
    	// id must be a valid index into hbsd. The empty initial value is returned only when the
    	// type matches none of the five branches.
    	String name = "";
    	
    	if(hbsd[id].type == HINATYPE.HINA){
    		name = "雛ちゃん";
    	}else if(hbsd[id].type == HINATYPE.MONSTER){
    		name = "モンスター";
    	}else if(hbsd[id].type == HINATYPE.MACHINE){
    		name = "マシーン";
    	}else if(hbsd[id].type == HINATYPE.GHOST){
    		name = "ゴースト";
    	}else if(hbsd[id].type == HINATYPE.UNKNOWN){
    		name = "アンノウン";
    	}
    	
    	return name;
    }
    
//    各データのCSVの行数を読み取る
    public int readCSVsLines(MultiSceneActivity msa, String fileName){
    	// Counts every line after the first of data/<fileName>.csv, so a header plus 12 rows
    	// returns 12. An empty file returns 0. On an IOException, such as a missing file, the
    	// count reached so far is returned.
    	int count = 0;
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		boolean skip = true;
		String line;
		
		try {
			is = as.open("data/"+fileName+".csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}else{
					count++;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return count;
    }
    
    public void readAreaCSV(MultiSceneActivity msa){
    	// Each area row after the header is a name followed by four quest numbers. A new int[4] is
    	// made per row, so the rows do not share an array.
    	ad = new AreaData[areaMAX];
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		boolean skip = true;
		String line;
		StringTokenizer token;
		String name;
		int[] qarry;
		int i = 0;
		
		try {
			is = as.open("data/areadata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}
				
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
				qarry = new int[4];
				qarry[0] = Integer.parseInt(token.nextToken());
				qarry[1] = Integer.parseInt(token.nextToken());
				qarry[2] = Integer.parseInt(token.nextToken());
				qarry[3] = Integer.parseInt(token.nextToken());
				
				
				ad[i] = new AreaData(name, qarry);
				i++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
//  クエストが存在する地域を決定
	public int checkAreaonQuest(int qnum){
		// Scans the areas in order and returns the first one whose four quest slots contain qnum.
		// If no area has it, 0 is returned, the same value as a match in the first area.
		for(int i = 0; i < areaMAX; i++){
			for(int w = 0; w < 4; w++){
				if(ad[i].questNum[w] == qnum){
					return i;
				}
			}
		}
		
		return 0;
		
	}
    
    public void readEventQuestCSV(MultiSceneActivity msa){
    	// Uses the same row layout as readQuestCSV (name, battle count, reward, extra, info) but
    	// reads EventQuestdata.csv into eqd, sized by eqmax. Unlike items and hina, info keeps
    	// "@n" as written.
    	eqd = new QuestData[eqmax];
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		boolean skip = true;
		String line;
		StringTokenizer token;
		String name;
		int battleCount;
		int reward;
		int extra;
		String info;
		int i = 0;
		
		try {
			is = as.open("data/EventQuestdata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}
				
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
				battleCount = Integer.parseInt(token.nextToken());
				reward = Integer.parseInt(token.nextToken());
				extra = Integer.parseInt(token.nextToken());
				info = token.nextToken();
				
				eqd[i] = new QuestData(name, battleCount, reward, extra, info);
				i++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void readHinaCSV(MultiSceneActivity msa){
    	// Row layout after the header: name, type code, element flag, basecpm, two skill ids, then
    	// five base, five plus and five comp stats in HP, ATK, AR, MR, SPD order, then info with
    	// "@n" turned into line breaks. The row position i becomes the record's cnum, so ids
    	// follow file order.
    	hbsd = new HinaBaseData[DataHinaMax];
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		String line;
		StringTokenizer token;
		String name = "";
		String info = "";
		int type;
		boolean element;
		int basecpm;
		
		// These arrays are reused for every row. This works because the HinaBaseData constructor
		// copies each element into its own fields rather than keeping the arrays.
		int[] rbstats = new int[5];
		int[] rpstats = new int[5];
		int[] rcstats = new int[5];
		
		int[] skilas = new int[2];
		
		boolean skip = true;
		int i = 0;
		
		try {
			is = as.open("data/hinadata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}
				
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
																
				type = Integer.parseInt(token.nextToken());
				// element is true unless the column is exactly 1, so 0, 2 or any other number all
				// give true.
				element = true;
				if(Integer.parseInt(token.nextToken()) == 1){
					element = false;
				}
				basecpm = Integer.parseInt(token.nextToken());
				
				for(int w = 0; w < 2; w++){
					skilas[w] = Integer.parseInt(token.nextToken());
				}
				
				for(int w = 0; w < 5; w++){
					rbstats[w] = Integer.parseInt(token.nextToken());
				}
				
				for(int w = 0; w < 5; w++){
					rpstats[w] = Integer.parseInt(token.nextToken());
				}
				
				for(int w = 0; w < 5; w++){
					rcstats[w] = Integer.parseInt(token.nextToken());
				}
				
				info = token.nextToken().replaceAll("@n", "\n");
				
				hbsd[i] = new HinaBaseData(i, name, type, element, basecpm, skilas, rbstats, rpstats, rcstats, info);
				i++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void readQuestCSV(MultiSceneActivity msa){
    	qd = new QuestData[questMAX];
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		boolean skip = true;
		String line;
		StringTokenizer token;
		String name = "";
		int battleCount;
		int reward;
		int extra;
		String info;
		int i = 0;
		
		try {
			is = as.open("data/questdata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}
				
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
																
				battleCount = Integer.parseInt(token.nextToken());
				reward = Integer.parseInt(token.nextToken());
				extra = Integer.parseInt(token.nextToken());
				info = token.nextToken();
				
				qd[i] = new QuestData(name, battleCount, reward, extra, info);
				i++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void readSkillCSV(MultiSceneActivity msa){
    	// Each skill row has a name, nine 0/1 columns and info. A column sets its flag only when
    	// it equals 1; any other number leaves the flag false.
    	sd = new SkillData[skillMAX];
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		boolean skip = true;
		String line;
		String name = "";
		String info = "";
		StringTokenizer token;
		
		int i = 0;
		
		try {
			is = as.open("data/skilldata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}
				
				// A fresh array is made per row, so each SkillData receives its own flags.
				boolean[] flag = new boolean[9];
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[0] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[1] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[2] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[3] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[4] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[5] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[6] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[7] = true;
				}
				
				if(Integer.parseInt(token.nextToken()) == 1){
					flag[8] = true;
				}
				
				info = token.nextToken();
				
				sd[i] = new SkillData(name, flag, info);
				i++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void readTokuseiCSV(MultiSceneActivity msa){
    	// Tokusei rows hold only name and info, and "@n" is not converted.
    	td = new TokuseiData[tokuseiMAX];
    	AssetManager as = msa.getResources().getAssets();
		InputStream is = null;
		BufferedReader reader = null;
		boolean skip = true;
		String line;
		String name = "";
		String info = "";
		StringTokenizer token;
		
		int i = 0;
		
		try {
			is = as.open("data/tokuseidata.csv");
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			
			while((line = reader.readLine()) != null){				
				if(skip == true){
					skip = false;
					continue;
				}
				
				token = new StringTokenizer(line, ",");
				name = token.nextToken();
				info = token.nextToken();
				td[i] = new TokuseiData(name, info);
				i++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public int getLevelCap(PlayerData pdata){
    	// Maps story progress to a level cap through fixed bands. Progress 11 falls in the "<= 12"
    	// band and gives 65, 30 gives 300, and anything above 30 gives 500. Zero and negative
    	// values take the first band, which gives 40.
    	if(pdata.progress <= 10){
    		return 40;
    	}else if(pdata.progress <= 12){
    		return 65;
    	}else if(pdata.progress <= 15){
    		return 90;
    	}else if(pdata.progress <= 17){
    		return 110;
    	}else if(pdata.progress <= 20){
    		return 140;
    	}else if(pdata.progress <= 23){
    		return 170;
    	}else if(pdata.progress <= 25){
    		return 200;
    	}else if(pdata.progress <= 28){
    		return 250;
    	}else if(pdata.progress <= 30){
    		return 300;
    	}else{
    		return 500;
    	}
    }
    
    public boolean update(MultiSceneActivity msa){
    	return false;
    	
    }
    
	public boolean loadedBattleSkillName;
	
	public Font font_22;
	public Font font_24;
	public Font font_30;

	public Font font_26;
	
	public Font font_BattleS;
	
	public int vsMode;
	
	public int levelCap;
    
}
