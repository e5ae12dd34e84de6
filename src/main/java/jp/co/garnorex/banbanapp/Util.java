/*
 * Static helpers for the app: debug logging, intents that open a browser, the store page or a
 * share sheet, and lookups that turn stage numbers and story keys into titles, voice asset paths
 * and character drawables. The image helpers decode at half resolution, scale an ImageView by its
 * width, and copy asset images into a banbanApp folder on external storage. launchTweet attaches a
 * file from that same folder, so the image must be written there first, for example by
 * saveAssetsImgToStorageIfNotExists with the same name.
 */
package jp.co.garnorex.banbanapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Util {

	/**
	 * Every log call checks this flag when it runs, so clearing it silences the BanBanApp tag
	 * without changing any caller.
	 */
	public static boolean IS_DEBUG = true;

	public static void log(String msg) {
		if (IS_DEBUG) {
			Log.d("BanBanApp", msg);
		}
	}

	public static void startBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	public static void launchMarket(Context context) {
		Uri uri = Uri.parse("market://details?id=YOUR_PACKAGE_ID");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * ステージごとのタイトルを返します。
	 * 
	 * @param stageNo
	 *            ステージ番号
	 * @return タイトル
	 */
	public static String getStageTitle(int stageNo) {
		// Valid input is 1 to 9. Numbers 1 to 8 index this array at stageNo - 1 and 9 returns the
		// epilogue title, so 2 gives "第2話    「教室」", while 0 or 10 throw
		// ArrayIndexOutOfBoundsException.
		String[] stageTitle = { "プロローグ", "教室", "休み時間", "昼休み", "放課後", "帰り道",
				"学習塾", "夢の中" };
		return stageNo == 9 ? "エピローグ" : String.format("第%d話    「%s」", stageNo,
				stageTitle[stageNo - 1]);
	}

	/**
	 * ストーリ番号をストーリ文字列に変換します。
	 * 
	 * @param no
	 *            ストーリ番号(1から)
	 * @return ストーリ文字列
	 */
	public static String getNoToStory(int no) {
		// Maps 1 to 9 onto "story_1" to "story_9" by index no - 1; any other number throws
		// ArrayIndexOutOfBoundsException.
		String[] array = { "story_1", "story_2", "story_3", "story_4",
				"story_5", "story_6", "story_7", "story_8", "story_9" };
		return array[no - 1];
	}

	/**
	 * @param story
	 *            ストーリ文字列
	 * @return ボイスファイルパス
	 */
	public static String getVoiceFileName(String story) {
		// The map is rebuilt on every call. Each key is a story number from 1 to 8 plus a _lite,
		// _pair or _pro suffix, mapped in order to voice2 through voice25, so "story_3_pair" gives
		// sound/voice12.mp3.
		HashMap<String, String> soundMap = new HashMap<String, String>();
		soundMap.put("story_1_lite", "sound/voice2.mp3");
		soundMap.put("story_2_lite", "sound/voice3.mp3");
		soundMap.put("story_3_lite", "sound/voice4.mp3");
		soundMap.put("story_4_lite", "sound/voice5.mp3");
		soundMap.put("story_5_lite", "sound/voice6.mp3");
		soundMap.put("story_6_lite", "sound/voice7.mp3");
		soundMap.put("story_7_lite", "sound/voice8.mp3");
		soundMap.put("story_8_lite", "sound/voice9.mp3");

		soundMap.put("story_1_pair", "sound/voice10.mp3");
		soundMap.put("story_2_pair", "sound/voice11.mp3");
		soundMap.put("story_3_pair", "sound/voice12.mp3");
		soundMap.put("story_4_pair", "sound/voice13.mp3");
		soundMap.put("story_5_pair", "sound/voice14.mp3");
		soundMap.put("story_6_pair", "sound/voice15.mp3");
		soundMap.put("story_7_pair", "sound/voice16.mp3");
		soundMap.put("story_8_pair", "sound/voice17.mp3");

		soundMap.put("story_1_pro", "sound/voice18.mp3");
		soundMap.put("story_2_pro", "sound/voice19.mp3");
		soundMap.put("story_3_pro", "sound/voice20.mp3");
		soundMap.put("story_4_pro", "sound/voice21.mp3");
		soundMap.put("story_5_pro", "sound/voice22.mp3");
		soundMap.put("story_6_pro", "sound/voice23.mp3");
		soundMap.put("story_7_pro", "sound/voice24.mp3");
		soundMap.put("story_8_pro", "sound/voice25.mp3");

		// Any other key, including a bare "story_1", "story_9" or null, falls back to
		// sound/voice1.mp3.
		return soundMap.containsKey(story) ? soundMap.get(story)
				: "sound/voice1.mp3";
	}

	/**
	 * ストーリ文字列を元に、ばんばんの画像を変えるためのリソースIDを返します。<br>
	 * 該当しない場合は「デフォルトばんばん」です。
	 * 
	 * @param strId
	 *            ストーリIdentify(ストーリ文字列)
	 * @return drawable画像のリソースID
	 */
	public static int getCharaImageResId(String strId) {
		// Starting from the default image means unknown keys, including null, return banban_def.
		int rtn = R.drawable.banban_def;

		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("story_1_lite", R.drawable.banban_angry);
		map.put("story_2_lite", R.drawable.banban_zit_ase);
		map.put("story_3_lite", R.drawable.banban_ukanai);
		map.put("story_4_lite", R.drawable.banban_eye0);
		map.put("story_5_lite", R.drawable.banban_def);
		map.put("story_6_lite", R.drawable.banban_choi_tere);
		map.put("story_7_lite", R.drawable.banban_def_tere);
		map.put("story_8_lite", R.drawable.banban_def);

		map.put("story_1_pair", R.drawable.banban_angry);
		map.put("story_2_pair", R.drawable.banban_zit_ase);
		map.put("story_3_pair", R.drawable.banban_ukanai);
		map.put("story_4_pair", R.drawable.banban_eye0);
		map.put("story_5_pair", R.drawable.banban_def);
		map.put("story_6_pair", R.drawable.banban_choi_tere);
		map.put("story_7_pair", R.drawable.banban_def_tere);
		map.put("story_8_pair", R.drawable.banban_def);

		// The three suffix groups use the same image for each story number, except story 8, where
		// only the _pro key gives banban_smile.
		map.put("story_1_pro", R.drawable.banban_angry);
		map.put("story_2_pro", R.drawable.banban_zit_ase);
		map.put("story_3_pro", R.drawable.banban_ukanai);
		map.put("story_4_pro", R.drawable.banban_eye0);
		map.put("story_5_pro", R.drawable.banban_def);
		map.put("story_6_pro", R.drawable.banban_choi_tere);
		map.put("story_7_pro", R.drawable.banban_def_tere);
		map.put("story_8_pro", R.drawable.banban_smile);

		rtn = map.containsKey(strId) ? map.get(strId) : rtn;

		return rtn;
	}

	/**
	 * Matrixを用いて、表示領域の幅に合わせて縦横比を保ったまま拡大縮小します。<br>
	 * 縦の比率は横のそれを使用します。
	 * 
	 * @param imageView
	 *            画像を表示するImageView
	 * @param targetWidth
	 *            表示領域の幅
	 */
	public static void fitXByMatrix(ImageView imageView, int targetWidth) {
		Drawable drawable = imageView.getDrawable();
		int imageWidth = drawable.getIntrinsicWidth();
		// The width-only ratio is used for both axes. For example, a 540 px wide drawable and a
		// 1080 px target give 2.0, so a 540x300 image is drawn at 1080x600. The view must hold a
		// drawable, and the matrix only affects drawing when the view's scale type is MATRIX.
		float scale = (float) targetWidth / (float) imageWidth;
		Util.log("imageWidth:" + imageWidth + " ParentWidth:" + targetWidth
				+ " factor:" + scale);
		Matrix mat = imageView.getImageMatrix();
		// Without the reset, postScale would multiply onto the previous matrix, so repeated calls
		// would compound the scale.
		mat.reset(); // 一旦リセット
		mat.postScale(scale, scale);
		imageView.setImageMatrix(mat);
		imageView.invalidate(); // 再描画
	}

	public static Bitmap decodeResource(Context context, int drawableId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves both dimensions, so the bitmap holds a quarter of the pixels.
		options.inSampleSize = 2;
		return BitmapFactory.decodeResource(context.getResources(), drawableId,
				options);
	}

	/**
	 * 画像を格納するディレクトリを返します。
	 * 
	 * @return ディレクトリ
	 */
	public static File getImageSaveDir() {
		// Builds a folder path under the external storage root and creates the folder when it is
		// missing; the same File is returned either way.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/banbanApp");
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * assetsの画像を、保存先に無い場合のみPNGで保存します。
	 * 
	 * @param assetsFileName
	 *            ファイル名(assets内は、assets/img/ディレクトリを指すようにしてください)
	 */
	public static void saveAssetsImgToStorageIfNotExists(Context context,
			String assetsFileName) {
		// The same name serves as the file name in the save folder and, under img/, as the asset
		// path. An existing file is never overwritten, so a changed asset is not copied again.
		File saveImgFile = new File(getImageSaveDir(), assetsFileName);
		if (!saveImgFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoded at half width and height, so the saved PNG is smaller than the asset.
			options.inSampleSize = 2;

			AssetManager assetManager = context.getAssets();
			InputStream input = null;
			Bitmap image = null;
			try {
				String relativePath = "img/" + assetsFileName;
				input = assetManager.open(relativePath);
				// On an IOException, image stays null and the write below is skipped, leaving no
				// file.
				image = BitmapFactory.decodeStream(input, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (image != null) {
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(saveImgFile);
					// PNG is lossless, so the quality value of 100 does not change the output.
					image.compress(Bitmap.CompressFormat.PNG, 100, fos);
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (image != null) {
				// The bitmap is only needed for this copy, so it is recycled once it has been
				// written.
				image.recycle();
			}
		}
	}

	public static void launchTweet(Context context, String strMsg, String imgName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_TEXT, strMsg);
		File dir = Util.getImageSaveDir();
		File file = new File(dir, imgName);
		// Shares a plain file Uri to the image already in the save folder, with the message in
		// EXTRA_TEXT alongside it.
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		context.startActivity(intent);
	}
}
