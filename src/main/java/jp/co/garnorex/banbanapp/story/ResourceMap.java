/*
 * Maps the image file names written in story scripts to compiled drawable ids, so chara_img and
 * back_img commands can name images by file name.
 */
package jp.co.garnorex.banbanapp.story;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnorex.banbanapp.R;

public class ResourceMap {
    /**
     * Keys must equal the text after the command's colon exactly, including the .png suffix and
     * case; lookups do no trimming, so a trailing space in the script misses.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Entries are fixed here, so a new image used by a script needs a line here too.
     */
    public ResourceMap() {
        // back img
        map.put("back_home.png", R.drawable.back_home);
        map.put("back_classroom.png", R.drawable.back_classroom);
        map.put("back_classroom_after.png", R.drawable.back_classroom_after);
        map.put("back_rouka.png", R.drawable.back_rouka);
        map.put("back_rouka_after.png", R.drawable.back_rouka_after);
        map.put("back_tugakuro.png", R.drawable.back_tugakuro);
        map.put("back_tugakuro_night.png", R.drawable.back_tugakuro_night);
        map.put("back_tugakuro_yu.png", R.drawable.back_tugakuro_yu);
        map.put("back_zyuku.png", R.drawable.back_zyuku);
        map.put("back_dream.png", R.drawable.back_dream);

        // common
        map.put("black.png", R.drawable.black);

        // chara img
        map.put("banban_angry.png", R.drawable.banban_angry);
        map.put("banban_choi_tere.png", R.drawable.banban_choi_tere);
        map.put("banban_def.png", R.drawable.banban_def);
        map.put("banban_def_mause1.png", R.drawable.banban_def_mause1);
        map.put("banban_def_tere.png", R.drawable.banban_def_tere);
        map.put("banban_eye0.png", R.drawable.banban_eye0);
        map.put("banban_odoroki.png", R.drawable.banban_odoroki);
        map.put("banban_smile.png", R.drawable.banban_smile);
        map.put("banban_tsungire.png", R.drawable.banban_tsungire);
        map.put("banban_ukanai.png", R.drawable.banban_ukanai);
        map.put("banban_zit.png", R.drawable.banban_zit);
        map.put("banban_zit_ase.png", R.drawable.banban_zit_ase);
        map.put("teluchan_angry.png", R.drawable.teluchan_angry);
        map.put("teluchan_def.png", R.drawable.teluchan_def);
        map.put("teluchan_x.png", R.drawable.teluchan_x);
    }
    /**
     * Returns null for any unknown name; StoryActivity treats that as hiding the character or
     * clearing the background, so a script can use a name absent here to clear them.
     */
    public Integer get(String key) {
        return map.get(key);
    }
}
