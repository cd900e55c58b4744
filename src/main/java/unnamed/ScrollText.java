/*
 * Lays out a block of text to fit the screen width and shows a fixed number of its lines through a
 * clipped window, scrolling one line at a time. setText or setTextById must be called before
 * paint, since that is where the layout is built and the scroll values are worked out. scroll
 * changes the vertical offset and the thumb position, and paint draws the clipped text, a scroll
 * bar made from the three scrollBar images, and up and down arrows taken from halves of one image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollText
{
    public int margin;
    public int textWidth;
    /**
     * Number of lines shown at once; set by each setText call.
     */
    private int visibleLines=10;
    private TextLayout layout;
    public int lineHeight=0;
    /**
     * Zero or negative: how far the text is shifted up, in pixels.
     */
    public int scrollY=0;
    private GameScreen2 game;
    private boolean showUpArrow;
    private boolean showDownArrow;
    /**
     * True only when the text has more lines than fit in the window; scroll does nothing
     * otherwise.
     */
    private boolean scrollable=false;
    /**
     * Number of lines beyond the visible ones, so also the number of one-line steps from top to
     * bottom.
     */
    public int maxScroll=0;
    /**
     * Pixels the scroll-bar thumb moves for each line scrolled.
     */
    public int scrollStep=0;
    public int indicatorOffset=0;
    /**
     * Pixels the thumb can travel: the window height minus the thumb height.
     */
    public int scrollRange=0;

    public ScrollText(GameScreen2 igame)
    {
        game=igame;

        // Screens 240 wide or more get a 20-pixel margin, those from 176 to 239 get 10, and
        // narrower ones get 4.
        if(GameScreen2.screenWidth>=240)
            margin=20;
        else if((GameScreen2.screenWidth>=176)&&(GameScreen2.screenWidth<240))
            margin=10;
        else
            margin=4;

        // For example, a 240-pixel screen gives a 200-pixel text width.
        textWidth=GameScreen2.screenWidth-(2*margin);
        reset();
    }

    public void reset()
    {
        scrollY=0;
        scrollable=false;
    }

    public void paint(Graphics g,int y)
    {
        int visibleHeight=lineHeight*visibleLines;
        // Subtraction binds tighter than the shift, so this is half the spare width, which equals
        // the margin.
        int x=GameScreen2.screenWidth-textWidth>>1;
        game.fontRenderer.useFont(GameScreen2.textFont);
        g.setClip(x,y,textWidth,visibleHeight);
        // Since scrollY is zero or negative, the text moves up and the clip hides lines above the
        // window.
        layout.draw(g,(GameScreen2.screenWidth>>1)-(textWidth>>1),y+scrollY,4);

        if((showUpArrow)||(showDownArrow))
        {
            g.setClip(0,0,GameScreen2.screenWidth,GameScreen2.screenHeight);

            // The track image is tiled down the full window height, clipped so the last tile
            // cannot spill below it.
            for(int offset=0;offset<visibleHeight;offset+=GameScreen2.scrollBar[0].height)
            {
                g.setClip(GameScreen2.screenWidth-(GameScreen2.scrollBar[0].width<<1),y,GameScreen2.scrollBar[0].width,visibleHeight);
                GameScreen2.scrollBar[0].drawAt(g,GameScreen2.screenWidth-(GameScreen2.scrollBar[0].width<<1),y+offset,0);
            }

            g.setClip(0,0,GameScreen2.screenWidth,GameScreen2.screenHeight);
            GameScreen2.scrollBar[1].drawAt(g,GameScreen2.screenWidth-(GameScreen2.scrollBar[0].width<<1),y+GameScreen2.scrollBar[1].height-2,1);
            GameScreen2.scrollBar[1].drawAt(g,GameScreen2.screenWidth-(GameScreen2.scrollBar[0].width<<1),y+visibleHeight+GameScreen2.scrollBar[1].height,0);
            // The thumb is placed indicatorOffset pixels down the track, which scroll keeps in
            // step with the text.
            GameScreen2.scrollBar[2].drawAt(g,GameScreen2.screenWidth-(GameScreen2.scrollBar[0].width<<1)-(GameScreen2.scrollBar[1].width>>1),y+indicatorOffset+2,0);
        }

        if((showUpArrow)&&(GameState.scrollArrowImage!=null))
            drawArrow(g,GameScreen2.screenWidth-(GameState.scrollArrowImage.getWidth()>>1)>>1,y-(GameState.scrollArrowImage.getHeight()<<1),true);

        if((showDownArrow)&&(GameState.scrollArrowImage!=null))
            drawArrow(g,GameScreen2.screenWidth-(GameState.scrollArrowImage.getWidth()>>1)>>1,y+visibleHeight+GameState.scrollArrowImage.getHeight(),false);
    }

    /**
     * Loads text from the text table by id; the rest follows the same steps as setText.
     */
    public void setTextById(int textId,int visible)
    {
        visibleLines=visible;

        if(layout==null)
            layout=new TextLayout(game);
        else
        {
            reset();
            layout.reset();
        }

        game.fontRenderer.useFont(GameScreen2.textFont);
        lineHeight=game.fontRenderer.getHeight();
        StringBuffer buffer=new StringBuffer(GameScreen2.textTable.getText(textId));
        // Literal <br> markers become newlines before the text is laid out.
        StringUtil.replace(buffer,"<br>","\n");
        layout.layoutText(game.fontRenderer,buffer.toString(),textWidth);

        if((lineHeight*layout.getLineCount())>(lineHeight*visibleLines))
        {
            scrollable=true;
            showUpArrow=false;
            showDownArrow=true;
        }
        else
        {
            scrollable=false;
            showUpArrow=false;
            showDownArrow=false;
        }

        scrollY=0;
        maxScroll=0;
        scrollStep=0;
        indicatorOffset=0;
        scrollRange=0;
        // For example, 15 lines of height 12 in a 10-line window with a 20-pixel thumb give
        // maxScroll 5, scrollRange 100 and scrollStep 20.
        maxScroll=layout.getLineCount()-visibleLines;
        scrollRange=(lineHeight*visibleLines)-GameScreen2.scrollBar[2].height;

        // Guarded so text that fits the window never divides by zero.
        if(maxScroll>0)
            scrollStep=scrollRange/maxScroll;
    }

    public void setText(String text,int visible)
    {
        visibleLines=visible;

        if(layout==null)
            layout=new TextLayout(game);
        else
        {
            reset();
            layout.reset();
        }

        game.fontRenderer.useFont(GameScreen2.textFont);
        lineHeight=game.fontRenderer.getHeight();
        StringBuffer buffer=new StringBuffer(text);
        StringUtil.replace(buffer,"<br>","\n");
        layout.layoutText(game.fontRenderer,buffer.toString(),textWidth);

        if((lineHeight*layout.getLineCount())>(lineHeight*visibleLines))
        {
            scrollable=true;
            showUpArrow=false;
            showDownArrow=true;
        }
        else
        {
            scrollable=false;
            showUpArrow=false;
            showDownArrow=false;
        }

        scrollY=0;
        maxScroll=0;
        scrollStep=0;
        indicatorOffset=0;
        scrollRange=0;
        maxScroll=layout.getLineCount()-visibleLines;
        scrollRange=(lineHeight*visibleLines)-GameScreen2.scrollBar[2].height;

        if(maxScroll>0)
            scrollStep=scrollRange/maxScroll;
    }

    /**
     * Moves the text one line up or down, clamps it to the top or bottom, and updates the arrow
     * flags and thumb position.
     */
    public void scroll(boolean up)
    {
        if(!scrollable)
            return;

        if(up)
        {
            scrollY+=lineHeight;

            // The thumb moves only if the arrow in that direction was showing, so it cannot drift
            // past its end when the text is already at the top.
            if(showUpArrow)
                indicatorOffset-=scrollStep;

            if(scrollY>=0)
            {
                scrollY=0;
                showDownArrow=true;
                showUpArrow=false;
            }
            else
            {
                showUpArrow=true;
                showDownArrow=true;
            }
        }
        else
        {
            scrollY-=lineHeight;

            if(showDownArrow)
                indicatorOffset+=scrollStep;

            // The bottom limit is minus lineHeight times the hidden line count; with 15 lines of
            // 12 pixels in a 10-line window it is -60.
            if(scrollY<=-(lineHeight*(layout.getLineCount()-visibleLines)))
            {
                showDownArrow=false;
                showUpArrow=true;
                scrollY=-(lineHeight*(layout.getLineCount()-visibleLines));
            }
            else
            {
                showUpArrow=true;
                showDownArrow=true;
            }
        }
    }

    public void drawArrow(Graphics g,int x,int y,boolean upArrow)
    {
        // The arrow image holds both arrows side by side
        g.setClip(x,y,GameState.scrollArrowImage.getWidth()>>1,GameState.scrollArrowImage.getHeight());

        if(upArrow)
            BaseCanvas2.drawImage(g,GameState.scrollArrowImage,x,y,20);
        else
            BaseCanvas2.drawImage(g,GameState.scrollArrowImage,x-(GameState.scrollArrowImage.getWidth()>>1),y,20);
    }
}
