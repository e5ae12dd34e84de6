/*
 * Holds the images and sounds one game stage uses. The constructor builds maps from story ids to
 * per-story image paths. load creates every image through the game's graphics and every sound
 * through its audio, choosing the three character images by story, and it does this only once
 * until dispose runs. Callers must call load before reading the public fields. dispose expects a
 * prior load: it frees and nulls each resource, releases the audio, and clears the loaded flag so
 * load can run again, possibly for another story.
 */
package jp.co.garnorex.banbanapp.game;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Sound;
import com.badlogic.androidgames.framework.impl.AndroidAudio;

import java.util.HashMap;

public class Assets {
    /**
     * Makes repeated load calls no-ops until dispose. A second call with a different story keeps
     * the first story's images.
     */
    private boolean mLoaded = false;
    /**
     * Keyed by story id; only story_1 to story_8 have entries in each map, and story_2 and story_4
     * share a background.
     */
    private HashMap<String, String> mBackImgMap = new HashMap<>();
    private HashMap<String, String> mTeluImgMap = new HashMap<>();
    private HashMap<String, String> mTeluHiruImgMap = new HashMap<>();
    private HashMap<String, String> mTeluHiruMiImgMap = new HashMap<>();
    public Pixmap telu,telu_hiru,telu_hirumi,telu_damage,tukue,beam,banbanchan_flash,banbanchan_taiki,
            banbanchan_top,banbanchan_under,cutin,count_back,share2,back_btn,stage_clear,atode,ima,share,
            banban_clear,back_clear,hoihoi;
    public Pixmap hoihoi1,hoihoi2,hoihoi3,hoihoi4;
    public Sound beam_mp3;
    public Sound ban;
    public Music flash,naisen,clear,hoihoi_mp3;
    public Sound finalflash;
    private AndroidAudio mAudio;

    public Assets(){
        mBackImgMap.put("story_1", "img/back_tugakuro.png");
        mBackImgMap.put("story_2", "img/back_classroom.png");
        mBackImgMap.put("story_3", "img/back_rouka.png");
        mBackImgMap.put("story_4", "img/back_classroom.png");
        mBackImgMap.put("story_5", "img/back_rouka_after.png");
        mBackImgMap.put("story_6", "img/back_tugakuro_yu.png");
        mBackImgMap.put("story_7", "img/back_zyuku.png");
        mBackImgMap.put("story_8", "img/back_dream.png");

        // This map and the next two supply the story-specific images for the telu, telu_hiru and
        // telu_hirumi fields.
        mTeluImgMap.put("story_1", "img/telu1.png");
        mTeluImgMap.put("story_2", "img/telu2.png");
        mTeluImgMap.put("story_3", "img/telu3.png");
        mTeluImgMap.put("story_4", "img/telu4.png");
        mTeluImgMap.put("story_5", "img/telu5.png");
        mTeluImgMap.put("story_6", "img/telu6.png");
        mTeluImgMap.put("story_7", "img/telu7.png");
        mTeluImgMap.put("story_8", "img/telu8.png");

        mTeluHiruImgMap.put("story_1", "img/telu_hiru1.png");
        mTeluHiruImgMap.put("story_2", "img/telu_hiru2.png");
        mTeluHiruImgMap.put("story_3", "img/telu_hiru3.png");
        mTeluHiruImgMap.put("story_4", "img/telu_hiru4.png");
        mTeluHiruImgMap.put("story_5", "img/telu_hiru5.png");
        mTeluHiruImgMap.put("story_6", "img/telu_hiru6.png");
        mTeluHiruImgMap.put("story_7", "img/telu_hiru7.png");
        mTeluHiruImgMap.put("story_8", "img/telu_hiru8.png");

        mTeluHiruMiImgMap.put("story_1", "img/telu_hirumi1.png");
        mTeluHiruMiImgMap.put("story_2", "img/telu_hirumi2.png");
        mTeluHiruMiImgMap.put("story_3", "img/telu_hirumi3.png");
        mTeluHiruMiImgMap.put("story_4", "img/telu_hirumi4.png");
        mTeluHiruMiImgMap.put("story_5", "img/telu_hirumi5.png");
        mTeluHiruMiImgMap.put("story_6", "img/telu_hirumi6.png");
        mTeluHiruMiImgMap.put("story_7", "img/telu_hirumi7.png");
        mTeluHiruMiImgMap.put("story_8", "img/telu_hirumi8.png");
    }

    /**
     * The story must be one of story_1 to story_8; any other id makes the map lookups return null,
     * and that null is passed to newPixmap as the path.
     */
    public void load(Game game, String story){
        if(!mLoaded){
            Graphics graphics = game.getGraphics();
            // Every image is created in ARGB8888 format.
            Graphics.PixmapFormat format = Graphics.PixmapFormat.ARGB8888;
            telu = graphics.newPixmap(mTeluImgMap.get(story), format);
            telu_hiru = graphics.newPixmap(mTeluHiruImgMap.get(story), format);
            telu_hirumi = graphics.newPixmap(mTeluHiruMiImgMap.get(story), format);
            telu_damage = graphics.newPixmap("img/telu_damage.png", format);
            tukue = graphics.newPixmap("img/tukue.png", format);
            beam = graphics.newPixmap("img/beam.png", format);
            banbanchan_flash = graphics.newPixmap("img/banbanchan_flash.png", format);
            banbanchan_taiki = graphics.newPixmap("img/banbanchan_taiki.png", format);
            banbanchan_top = graphics.newPixmap("img/banbanchan_top.png", format);
            banbanchan_under = graphics.newPixmap("img/banbanchan_under.png", format);
            cutin = graphics.newPixmap("img/cutin.png", format);
            count_back = graphics.newPixmap("img/count_back.png", format);
            share2 = graphics.newPixmap("img/share2.png", format);
            back_btn = graphics.newPixmap("img/back_btn.png", format);
            stage_clear = graphics.newPixmap("img/stage_clear.png", format);
            atode = graphics.newPixmap("img/atode.png", format);
            ima = graphics.newPixmap("img/ima.png", format);
            share = graphics.newPixmap("img/share.png", format);
            banban_clear = graphics.newPixmap("img/banban_clear.png", format);
            back_clear = graphics.newPixmap("img/back_clear.png", format);
            hoihoi = graphics.newPixmap("img/hoihoi.png", format);
            hoihoi1 = graphics.newPixmap("img/hoihoi1.png", format);
            hoihoi2 = graphics.newPixmap("img/hoihoi2.png", format);
            hoihoi3 = graphics.newPixmap("img/hoihoi3.png", format);
            hoihoi4 = graphics.newPixmap("img/hoihoi4.png", format);
            // The cast requires the game's audio to be an AndroidAudio. It is kept in a field so
            // dispose can release it.
            mAudio = (AndroidAudio) game.getAudio();
            naisen = mAudio.newMusic("sound/naisen.mp3");
            // naisen plays at 0.2 volume and clear at 0.5; the other sounds keep their default
            // volume.
            naisen.setVolume(0.2f);
            beam_mp3 = mAudio.newSound("sound/beam.mp3");
            ban = mAudio.newSound("sound/ban.mp3");
            flash = mAudio.newMusic("sound/flash.mp3");
            finalflash = mAudio.newSound("sound/finalflash.mp3");
            clear = mAudio.newMusic("sound/clear.mp3");
            clear.setVolume(0.5f);
            hoihoi_mp3 = mAudio.newMusic("sound/hoihoi.mp3");


            // Set only after every resource is created; if a creation throws, the flag stays false
            // and a later load starts over.
            mLoaded = true;
        }
    }

    /**
     * Must follow a successful load: every field is dereferenced with no null check, so calling
     * dispose first or twice throws NullPointerException.
     */
    public void dispose(){
        tukue.dispose();
        telu.dispose();
        telu_hiru.dispose();
        telu_hirumi.dispose();
        telu_damage.dispose();
        beam.dispose();
        banbanchan_flash.dispose();
        banbanchan_taiki.dispose();
        banbanchan_top.dispose();
        banbanchan_under.dispose();
        cutin.dispose();
        count_back.dispose();
        share2.dispose();
        back_btn.dispose();
        stage_clear.dispose();
        atode.dispose();
        ima.dispose();
        share.dispose();
        banban_clear.dispose();
        back_clear.dispose();
        hoihoi.dispose();
        hoihoi1.dispose();
        hoihoi2.dispose();
        hoihoi3.dispose();
        hoihoi4.dispose();
        naisen.dispose();
        beam_mp3.dispose();
        ban.dispose();
        flash.dispose();
        finalflash.dispose();
        clear.dispose();
        hoihoi_mp3.dispose();

        // Nulling the fields drops the references to the freed objects until the next load.
        tukue = null;
        telu = null;
        telu_hiru = null;
        telu_hirumi = null;
        telu_damage = null;
        beam = null;
        banbanchan_flash = null;
        banbanchan_taiki = null;
        banbanchan_top = null;
        banbanchan_under = null;
        cutin = null;
        count_back = null;
        share2 = null;
        back_btn = null;
        stage_clear = null;
        atode = null;
        ima = null;
        share = null;
        banban_clear = null;
        back_clear = null;
        hoihoi = null;
        hoihoi1 = null;
        hoihoi2 = null;
        hoihoi3 = null;
        hoihoi4 = null;
        naisen = null;
        beam_mp3 = null;
        ban = null;
        flash = null;
        finalflash = null;
        clear = null;
        hoihoi_mp3 = null;

        // Released only after each Music and Sound made from it has been disposed.
        mAudio.release();
        mAudio = null;
        // Clearing the flag lets the next load create everything again.
        mLoaded = false;
    }

}
