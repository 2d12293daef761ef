/*
 * Draws one frame of a vertically stacked sprite strip loaded through GameScreen.loadImage. Each
 * draw clips the graphics to a single frame-sized box placed at x, y minus the offsets. It then
 * draws the whole image shifted up by frame times frameHeight, so only the wanted frame shows
 * inside the clip. The animated draw methods take the frame from GameScreen.frameCounter, so every
 * sprite using them changes frame in step with that shared counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite
{
    private Image image;
    private byte frameCount;
    /**
     * Stored as bytes, so offsets outside -128 to 127 wrap when the constructors cast them.
     */
    private byte offsetX;
    private byte offsetY;
    private short frameWidth;
    private short frameHeight;

    public AnimatedSprite(String path, int frames, int offsetX, int offsetY, int frameWidth, int frameHeight)
    {
        image = GameScreen.loadImage(path);
        this.frameWidth = (short)frameWidth;
        this.frameHeight = (short)frameHeight;
        this.offsetX = (byte)offsetX;
        this.offsetY = (byte)offsetY;
        frameCount = (byte)frames;
    }

    /**
     * Frame size comes from the image: each frame is as wide as the image and one frames-th of its
     * height. For example, a 64-pixel-tall image with 4 frames gives 16-pixel frames; any
     * remainder of the division is dropped.
     */
    public AnimatedSprite(String path, int frames, int offsetX, int offsetY)
    {
        image = GameScreen.loadImage(path);
        frameWidth = (short)image.getWidth();
        frameHeight = (short)(image.getHeight() / frames);
        this.offsetX = (byte)offsetX;
        this.offsetY = (byte)offsetY;
        frameCount = (byte)frames;
    }

    public final void drawFrame(int frame, Graphics graphics, int x, int y)
    {
        graphics.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
        // For frame 2 with 16-pixel frames, the image is drawn 32 pixels higher, so its rows 32 to
        // 47 fall inside the clip box.
        graphics.drawImage(image, x - offsetX, y - offsetY - frame * frameHeight, Graphics.TOP | Graphics.LEFT);
    }

    public final void draw(Graphics graphics, int x, int y)
    {
        graphics.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
        switch(frameCount)
        {
            default:
                break;

            case 1:
                graphics.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                // Two-frame sprites show row 0 on even frameCounter values and row 1 on odd ones.
                graphics.drawImage(image, x - offsetX, y - offsetY - GameScreen.frameCounter % 2 * frameHeight, Graphics.TOP | Graphics.LEFT);
                break;

            case 4:
                // GameScreen.frameCounter is used unwrapped, so a frame appears only while it is 0 to 3.
                // Frame counts not listed draw nothing.
                graphics.drawImage(image, x - offsetX, y - offsetY - GameScreen.frameCounter * frameHeight, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public final void drawTiled(Graphics graphics, int x, int y, int count)
    {
        graphics.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
        // The image is also shifted left by count frame widths, so count picks a column while
        // frameCounter parity picks one of the first two rows.
        graphics.drawImage(image, x - offsetX - count * frameWidth, y - offsetY - GameScreen.frameCounter % 2 * frameHeight, Graphics.TOP | Graphics.LEFT);
    }
}
