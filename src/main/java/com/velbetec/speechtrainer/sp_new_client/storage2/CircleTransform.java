/*
 * A Picasso transformation that crops a bitmap to its centred square and paints that square as an
 * antialiased circle onto a new bitmap of the same size.
 */
package com.velbetec.speechtrainer.sp_new_client.storage2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation
{
   @Override
   public Bitmap transform(Bitmap source)
   {
      int size = Math.min(source.getWidth(), source.getHeight());

      // A 200x100 source gives size 100, x 50 and y 0, so the middle 100x100 square is cropped.
      int x = (source.getWidth() - size) / 2;
      int y = (source.getHeight() - size) / 2;

      Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
      // The source is recycled only when the crop produced a distinct bitmap.
      if (squaredBitmap != source)
      {
         source.recycle();
      }

      Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      // CLAMP tiling is enough because the shader bitmap and the target are the same size, so the
      // circle samples only real pixels.
      BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      paint.setShader(shader);
      paint.setAntiAlias(true);

      float r = size / 2f;
      canvas.drawCircle(r, r, r, paint);

      squaredBitmap.recycle();
      return bitmap;
   }

   @Override
   public String key()
   {
      // Picasso uses this key to tell transformed results apart in its cache.
      return "circle";
   }
}
