/*
 * Draws a bitmap stretched along the line between two points by rotating the canvas, and also
 * offers a solid red rectangle helper. drawBeam reuses the static Rects and Paint, overwriting
 * them on each call.
 */
package jp.co.garnorex.banbanapp.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.impl.AndroidGraphics;

public class GraphicUtil {

	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	private static Paint paint = new Paint();

	public static void drawBeam(Canvas c, Bitmap bmp, int startX, int startY,
			int endX, int endY) {
		srcRect.left = 0;
		srcRect.top = 0;
		srcRect.right = bmp.getWidth();
		srcRect.bottom = bmp.getHeight();

		// 線の長さと角度を求める。注：(startX, startY) = (endX, endY)の場合は角度0度とみなす
		int dx = startX - endX;
		int dy = startY - endY;
		double w = Math.sqrt(dx * dx + dy * dy);
		double r = Math.atan2(-dy, dx); // rには-π~πが入る
		int deg = (int) (180 * r / Math.PI); // ラジアンを角度に変換

		int bh2 = bmp.getHeight() / 2; // 画像の高さの半分

		// 変換後座標を求めておく
		dstRect.left = 0;
		dstRect.top = -bh2;
		dstRect.right = (int) w;
		dstRect.bottom = bh2;

		paint.setAntiAlias(true); // アンチエイリアスON
		c.save(); // Canvasの状態保存
		c.translate(endX, endY); // Canvasの座標系を平行移動
		c.rotate(-deg); // Canvasの座標系を回転

		c.drawBitmap(bmp, srcRect, dstRect, paint); // Canvasに画像を描画
		c.restore(); // Canvasの状態復元
	}

	public static void drawRect(AndroidGraphics g, int x1, int y1, int x2,
			int y2) {

		Paint p = new Paint();
		p.setColor(Color.argb(255, 255, 0, 0));

		Canvas c = g.getMyCanvas();
		c.drawRect(x1, y1, x2, y2, p);
	}

}
