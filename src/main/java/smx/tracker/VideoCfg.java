/*
 * Describes a video request: frame rate, image size and which camera to use. Only the frame rate
 * can change after construction. The two camera constants are public static fields without final.
 */
package smx.tracker;

public class VideoCfg {

   private int frameRate;
   private int imageWidth;
   private int imageHeight;
   private int cameraInUse;

   public static int CAMERA_ON_LEFT_IN_FS  = 1;
   public static int CAMERA_ON_RIGHT_IN_FS = 2;

   public VideoCfg(int frameRate, int imageWidth, int imageHeight, int cameraInUse) {
      this.frameRate   = frameRate;
      this.imageWidth  = imageWidth;
      this.imageHeight = imageHeight;
      this.cameraInUse = cameraInUse;
   }
   
   public int getFrameRate() {
      return frameRate;
   }
   
   public void setFrameRate(int newFR) {
      frameRate = newFR;
   }
   
   public int getImageWidth() {
      return imageWidth;
   }
   
   public int getImageHeight() {
      return imageHeight;
   }
   
   public int getCameraInUse() {
      return cameraInUse;
   }
   
   /**
    * Takes a VideoCfg, so it overloads equals(Object) rather than replacing it. It returns false
    * for null and true only when all four fields match.
    */
   public boolean equals(VideoCfg vc){
    if(null==vc)return false;
    if(!(vc instanceof VideoCfg))return false;
    if(vc.frameRate != frameRate)return false;
    if(vc.imageHeight != imageHeight)return false;
    if(vc.imageWidth != imageWidth)return false;
    if(vc.cameraInUse != cameraInUse)return false;
    return true;
   }
   
}
