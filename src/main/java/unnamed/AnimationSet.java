/*
 * Loads a packed binary resource into parallel tables of frames, composed sprite parts and points,
 * and draws a sprite by compositing its parts. load reads every table in a fixed order through the
 * shared static stream. The read helpers expand escaped bytes and pack several fields into each
 * int. drawSprite decodes those ints when drawing and needs images assigned through setFrames
 * first.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class AnimationSet
{
    public int levelId;
    public RawImage[] frames;
    public int[] frameStarts;
    public int[] frameCounts;
    public byte[] frameIndexes;
    public int[] frameOffsets;
    public char[] runIndexes;
    public int[] runStarts;
    public int[] runFlags;
    public int[] pointX;
    public char[] pointY;
    public char[] labelChars;
    private static int[] bitBuffer=new int[4];
    /**
     * Shared by all read helpers while load runs; cleared afterwards.
     */
    private static DataInputStream input;

    public void drawSprite(Graphics g,int frameIndex,int x,int y,int transform)
    {
        // High 16 bits hold the first part index, low 8 bits the part count
        int packedRun=runStarts[frameIndex];
        int runIndex=packedRun>>>16;
        int runEnd=runIndex+(packedRun&255);

        while(runIndex<runEnd)
        {
            // Each part packs image index, signed x/y offsets and a 2-bit transform
            int packed=runFlags[runIndex++];
            // Bits 12-21 and 2-11 hold 10-bit signed offsets, restored by a left shift then an
            // arithmetic right shift; a stored field of 0x3FD yields -3.
            int dx=packed<<10>>22;
            int dy=packed<<20>>22;
            RawImage frame=frames[packed>>>22];
            // The image object is shared by every part using it, so its offset is shifted only for
            // this draw and then restored.
            frame.offsetX+=dx;
            frame.offsetY+=dy;
            // The part's own transform is combined with the caller's by XOR.
            frame.drawAt(g,x,y,(packed&3)^transform);
            frame.offsetX-=dx;
            frame.offsetY-=dy;
        }
    }

    public void setFrames(RawImage[] imageSet)
    {
        frames=imageSet;
    }

    public static AnimationSet load(int levelId)
    {
        AnimationSet result=new AnimationSet();

        try
        {
            input=ResourceLoader.openStream(levelId);
            result.levelId=levelId;
            // The first byte is skipped.
            input.read();
            int value=input.readChar();
            result.frameStarts=new int[value];
            result.frameCounts=new int[value];
            // Each entry gets its starting index and count; the return value is the total number
            // of frame entries.
            int frameTotal=readRuns(result.frameStarts);

            for(int i=0;i<value;i++)
                result.frameStarts[i]|=(63&readSignedPacked())<<10;

            result.frameIndexes=new byte[frameTotal];
            result.frameOffsets=new int[frameTotal];

            for(int i=0;i<frameTotal;i++)
            {
                value=readPacked();
                result.frameIndexes[i]=(byte)value;
                result.frameOffsets[i]=value>>8;
            }

            readBitfields(result.frameOffsets);
            char runCount=input.readChar();
            result.runIndexes=new char[runCount];
            result.runStarts=new int[runCount];
            int runTotal=readRuns(result.runStarts);
            result.runFlags=new int[runTotal];
            int bitsLeft=0;

            // Transform flags are stored four 2-bit values per byte
            for(int i=0;i<runTotal;i++)
            {
                if(bitsLeft==0)
                {
                    value=readPacked();
                    bitsLeft=8;
                }

                bitsLeft-=2;
                // Pairs are taken highest first, so byte 0xB4 gives 2, 3, 1, 0.
                result.runFlags[i]=3&value>>bitsLeft;
            }

            // The image index and offsets fill the bits above the 2-bit transform, matching the
            // decoding in drawSprite.
            readBitfields(result.runFlags);
            int runOffset=0;

            for(int i=0;i<runCount;i++)
            {
                int packed=readPacked();
                result.runStarts[i]|=packed<<8;
                // Records where this run's points begin in pointX and pointY; packed is the run's
                // point count.
                result.runIndexes[i]=(char)runOffset;
                runOffset+=packed;
            }

            result.pointX=new int[runOffset];
            result.pointY=new char[runOffset];
            int index=0;

            for(;index<runOffset;index++)
                result.pointX[index]=readSignedPacked()<<21;

            index=0;

            for(;index<runOffset;index++)
                result.pointX[index]|=readSignedPacked()<<21>>>11;

            index=0;

            for(;index<runOffset;index++)
                result.pointX[index]|=readPacked();

            index=0;

            // Built from two passes: the first value shifted left by six, then a second value ORed
            // in.
            for(;index<runOffset;index++)
                result.pointY[index]=(char)(readPacked()<<6);

            index=0;

            for(;index<runOffset;index++)
                result.pointY[index]|=(char)readPacked();

            char labelCount=input.readChar();
            result.labelChars=new char[labelCount];

            for(int i=0;i<labelCount;i++)
                result.labelChars[i]=(char)readPacked();
        }
        catch(Exception ex)
        {
        }

        input=null;
        return result;
    }

    // Unsigned byte, or a following char when the byte is 255
    private static int readPacked() throws Exception
    {
        int value=input.read();

        // Bytes 05 give 5; bytes FF 01 2C give 300.
        if(value==255)
            return input.readChar();

        return value;
    }

    // Signed byte, or a following short when the byte is -128
    private static int readSignedPacked() throws Exception
    {
        byte value=input.readByte();

        // Byte 0x80 escapes to a following two-byte signed value.
        if(value==-128)
            return input.readShort();

        return value;
    }

    private static int readRuns(int[] runs) throws Exception
    {
        int total=0;
        int index=0;

        while(index<runs.length)
        {
            int packed=readPacked();
            // Counts 3 and 2 give entries 0<<16|3 and 3<<16|2, and a total of 5.
            runs[index++]=total<<16|packed;
            total+=packed;
        }

        return total;
    }

    /**
     * Each field is read in its own pass, so the stream holds all image indexes, then all x
     * values, then all y values.
     */
    private static void readBitfields(int[] fields) throws Exception
    {
        int length=fields.length;
        int index=0;

        while(index<length)
            fields[index++]|=readPacked()<<22;

        index=0;

        // Keeps the low 10 bits of the signed value in bits 12-21; the next pass fills bits 2-11.
        while(index<length)
            fields[index++]|=readSignedPacked()<<22>>>10;

        index=0;

        while(index<length)
            fields[index++]|=readSignedPacked()<<22>>>20;
    }
}
