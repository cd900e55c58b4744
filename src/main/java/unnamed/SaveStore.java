/*
 * Persists game progress in numbered records that the game screen reads and writes: record 4 holds
 * player state, record 5 holds the colour theme, and records 0 to 2 hold per-difficulty level
 * data. All encoding goes through the shared static read and write cursors and buffers on
 * BaseCanvas2, so each reader and writer first resets the offset and points the buffer at its
 * record, and two of these calls must never interleave. loadState and saveState must handle fields
 * in exactly the same order. After each write, level records are cached in elementaryRecord,
 * intermediateRecord and expertRecord, so later appends grow the cached copy instead of reading
 * the record again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class SaveStore
{
    public GameScreen2 game;
    /**
     * Lazily created shared instance, handed out by getInstance.
     */
    private static SaveStore instance;
    public String label;
    public boolean dirty=false;
    /**
     * Must stay declared above the arrays it sizes, because instance initializers run in source
     * order and a later declaration would leave those arrays at length 0.
     */
    private int slotCount=3;
    private final int fixedSize=5;
    public byte version=0;
    public String[] levelNames=     new String[fixedSize];
    public int[] levelStars=        new int[fixedSize];
    public int[] solvedCount=         new int[slotCount];
    public int[] points=         new int[slotCount];
    public int[] bestTime=          new int[slotCount];
    public int[] totalTime=         new int[slotCount];
    /**
     * Three entries, all -1 until loaded; its length drives both the load loop and the save loop.
     */
    public int[] markers=           new int[]{-1,-1,-1};
    public int[] levelKeys=         new int[120];
    public int[] levelValues=       new int[120];
    public int[] levelTimes=        new int[120];
    public int selectedSlot=0;
    public int bestLevel=0;
    public int loadCount=0;
    public String levelName="Elementary";
    public byte[] elementaryRecord=null;
    public byte[] intermediateRecord=null;
    public byte[] expertRecord=null;
    public byte[] buffer=null;

    /**
     * Synchronized so concurrent first calls cannot build two instances; the first call also loads
     * saved state through the constructor.
     */
    public static synchronized SaveStore getInstance()
    {
        if(instance==null)
            instance=new SaveStore(GameScreen2.getInstance());

        return instance;
    }

    /**
     * Construction reads record 4 at once, so the game screen must already be able to read
     * records.
     */
    public SaveStore(GameScreen2 iparent)
    {
        this.game=iparent;
        label="";
        loadState();
    }

    /**
     * Reads only the colour theme from record 5; if that record is absent the current theme is
     * kept.
     */
    public void loadGlobals()
    {
        BaseCanvas2.readOffset=0;
        BaseCanvas2.readBuffer=game.readRecord(5);

        if(BaseCanvas2.readBuffer!=null)
            GameScreen2.colorTheme=BaseCanvas2.readInt();
    }

    /**
     * Decodes record 4 in the exact order saveState wrote it; any field added to one method must
     * be added at the same position in the other.
     */
    public void loadState()
    {
        BaseCanvas2.readOffset=0;
        BaseCanvas2.readBuffer=game.readRecord(4);

        if(BaseCanvas2.readBuffer!=null)
        {
            GameState.cardsUnlocked=BaseCanvas2.readInt();

            for(int i=0;i<slotCount;i++)
            {
                solvedCount[i]=BaseCanvas2.readInt();
                points[i]=BaseCanvas2.readInt();
                bestTime[i]=BaseCanvas2.readInt();
                totalTime[i]=BaseCanvas2.readInt();
            }

            for(int i=0;i<markers.length;i++)
                markers[i]=BaseCanvas2.readInt();

            game.elementaryCount=BaseCanvas2.readInt();
            game.intermediateCount=BaseCanvas2.readInt();
            game.expertCount=BaseCanvas2.readInt();
            // The solved arrays are rebuilt at the stored sizes, so their lengths come from the
            // record and not from earlier game setup.
            game.elementarySolved=new byte[game.elementaryCount];
            game.intermediateSolved=new byte[game.intermediateCount];
            game.expertSolved=new byte[game.expertCount];

            for(int i=0;i<game.elementaryCount;i++)
                game.elementarySolved[i]=BaseCanvas2.readByte();

            for(int i=0;i<game.intermediateCount;i++)
                game.intermediateSolved[i]=BaseCanvas2.readByte();

            for(int i=0;i<game.expertCount;i++)
                game.expertSolved[i]=BaseCanvas2.readByte();

            levelName=BaseCanvas2.readString();
            game.levelSelection=BaseCanvas2.readInt();
            game.foundWordCount=BaseCanvas2.readInt();
            GameScreen.wordsFound=BaseCanvas2.readInt();
            game.foundWords=new boolean[game.foundWordCount];

            for(int i=0;i<game.foundWordCount;i++)
                game.foundWords[i]=BaseCanvas2.readBoolean();

            // The 10 by 10 grids are read with x as the outer loop, which matches the order
            // saveState writes them.
            for(int x=0;x<10;x++)
                for(int y=0;y<10;y++)
                    GameScreen.foundCells[x][y]=BaseCanvas2.readBoolean();

            for(int x=0;x<10;x++)
                for(int y=0;y<10;y++)
                    GameScreen.foundWordIds[x][y]=BaseCanvas2.readInt();

            GameState.tutorialSeen=BaseCanvas2.readBoolean();
        }
        else
        {
            // With no saved record only the per-slot statistics are zeroed; every other field
            // keeps its current value.
            for(short i=0;i<slotCount;i++)
            {
                solvedCount[i]=0;
                points[i]=0;
                bestTime[i]=0;
                totalTime[i]=0;
            }
        }
    }

    /**
     * Encodes the whole state into a fresh buffer and stores it as record 4.
     */
    public void saveState()
    {
        BaseCanvas2.writeOffset=0;
        // A fixed 5036-byte buffer is used, and the full buffer is stored, unused tail included,
        // so the encoded fields must fit within it.
        BaseCanvas2.writeBuffer=new byte[5036];
        BaseCanvas2.writeInt(GameState.cardsUnlocked);

        for(int i=0;i<slotCount;i++)
        {
            BaseCanvas2.writeInt(solvedCount[i]);
            BaseCanvas2.writeInt(points[i]);
            BaseCanvas2.writeInt(bestTime[i]);
            BaseCanvas2.writeInt(totalTime[i]);
        }

        for(int i=0;i<markers.length;i++)
            BaseCanvas2.writeInt(markers[i]);

        // Counts are recomputed from the array lengths so the stored count always matches the
        // number of bytes written after it.
        game.elementaryCount=game.elementarySolved.length;
        BaseCanvas2.writeInt(game.elementaryCount);
        game.intermediateCount=game.intermediateSolved.length;
        BaseCanvas2.writeInt(game.intermediateCount);
        game.expertCount=game.expertSolved.length;
        BaseCanvas2.writeInt(game.expertCount);

        for(int i=0;i<game.elementaryCount;i++)
            BaseCanvas2.writeByte(game.elementarySolved[i]);

        for(int i=0;i<game.intermediateCount;i++)
            BaseCanvas2.writeByte(game.intermediateSolved[i]);

        for(int i=0;i<game.expertCount;i++)
            BaseCanvas2.writeByte(game.expertSolved[i]);

        BaseCanvas2.writeString(levelName);
        BaseCanvas2.writeInt(game.levelSelection);

        // If found-word flags were never set up, ten false entries are written so the layout stays
        // readable by loadState.
        if(game.foundWords==null)
        {
            game.foundWordCount=10;
            game.foundWords=new boolean[game.foundWordCount];
        }

        game.foundWordCount=game.foundWords.length;
        BaseCanvas2.writeInt(game.foundWordCount);
        BaseCanvas2.writeInt(GameScreen.wordsFound);

        for(int i=0;i<game.foundWordCount;i++)
            BaseCanvas2.writeBoolean(game.foundWords[i]);

        for(int x=0;x<10;x++)
            for(int y=0;y<10;y++)
                BaseCanvas2.writeBoolean(GameScreen.foundCells[x][y]);

        for(int x=0;x<10;x++)
            for(int y=0;y<10;y++)
                BaseCanvas2.writeInt(GameScreen.foundWordIds[x][y]);

        BaseCanvas2.writeBoolean(GameState.tutorialSeen);
        game.writeRecord(4,BaseCanvas2.writeBuffer);
    }

    /**
     * Clears solved flags, slot statistics and unlocked cards, then persists the cleared state at
     * once through saveState.
     */
    public void resetState()
    {
        for(int i=0;i<game.elementaryCount;i++)
            game.elementarySolved[i]=0;

        for(int i=0;i<game.intermediateCount;i++)
            game.intermediateSolved[i]=0;

        for(int i=0;i<game.expertCount;i++)
            game.expertSolved[i]=0;

        for(short i=0;i<slotCount;i++)
        {
            solvedCount[i]=0;
            points[i]=0;
            bestTime[i]=0;
            totalTime[i]=0;
        }

        GameState.cardsUnlocked=0;
        saveState();
    }

    /**
     * Level records are a series of 492-byte blocks followed by a 32-byte tail. A missing record
     * starts as 524 bytes (one block plus the tail) with names written at offset 0. An existing
     * record of length L is copied into a buffer of L+492 bytes and names are written from L-32.
     * For example, L=524 gives a 1016-byte buffer with names at 492, the start of block 1. The
     * write position comes from the record's length, so each call appends a new last block.
     */
    public void saveLevel(int num,int levelNum,String[] names) throws IOException,RecordStoreException
    {
        BaseCanvas2.writeOffset=0;

        try
        {
            // An existing record is grown by one 492-byte level block before the names are appended
            switch(num)
            {
            case 0:
                if(elementaryRecord==null)
                {

                    elementaryRecord=game.readRecord(num);

                    if(elementaryRecord==null)
                    {
                        elementaryRecord=new byte[524];
                        BaseCanvas2.writeBuffer=elementaryRecord;
                    }
                    else
                    {
                        BaseCanvas2.writeOffset=elementaryRecord.length-32;
                        buffer=new byte[elementaryRecord.length+492];

                        for(int i=0;i<elementaryRecord.length;i++)
                            buffer[i]=elementaryRecord[i];

                        BaseCanvas2.writeBuffer=buffer;
                        // The cache is cleared while the grown buffer is filled and is set again
                        // after the write below succeeds.
                        elementaryRecord=null;
                    }
                }
                else
                {
                    BaseCanvas2.writeOffset=elementaryRecord.length-32;
                    buffer=new byte[elementaryRecord.length+492];

                    for(int i=0;i<elementaryRecord.length;i++)
                        buffer[i]=elementaryRecord[i];

                    BaseCanvas2.writeBuffer=buffer;
                    elementaryRecord=null;
                }

                break;

            case 1:
                if(intermediateRecord==null)
                {
                    intermediateRecord=game.readRecord(num);

                    if(intermediateRecord==null)
                    {
                        intermediateRecord=new byte[524];
                        BaseCanvas2.writeBuffer=intermediateRecord;
                    }
                    else
                    {
                        BaseCanvas2.writeOffset=intermediateRecord.length-32;
                        buffer=new byte[intermediateRecord.length+492];

                        for(int i=0;i<intermediateRecord.length;i++)
                            buffer[i]=intermediateRecord[i];

                        BaseCanvas2.writeBuffer=buffer;
                        intermediateRecord=null;
                    }
                }
                else
                {
                    BaseCanvas2.writeOffset=intermediateRecord.length-32;
                    buffer=new byte[intermediateRecord.length+492];

                    for(int i=0;i<intermediateRecord.length;i++)
                        buffer[i]=intermediateRecord[i];

                    BaseCanvas2.writeBuffer=buffer;
                    intermediateRecord=null;
                }

                break;

            case 2:
                if(expertRecord==null)
                {
                    expertRecord=game.readRecord(num);

                    if(expertRecord==null)
                    {
                        expertRecord=new byte[524];
                        BaseCanvas2.writeBuffer=expertRecord;
                    }
                    else
                    {
                        BaseCanvas2.writeOffset=expertRecord.length-32;
                        buffer=new byte[expertRecord.length+492];

                        for(int i=0;i<expertRecord.length;i++)
                            buffer[i]=expertRecord[i];

                        BaseCanvas2.writeBuffer=buffer;
                        expertRecord=null;
                    }
                }
                else
                {
                    BaseCanvas2.writeOffset=expertRecord.length-32;
                    buffer=new byte[expertRecord.length+492];

                    for(int i=0;i<expertRecord.length;i++)
                        buffer[i]=expertRecord[i];

                    BaseCanvas2.writeBuffer=buffer;
                    expertRecord=null;
                }

                break;
            }

            if(BaseCanvas2.writeBuffer!=null)
            {
                for(int i=0;i<names.length;i++)
                {
                    BaseCanvas2.writeString(names[i]);
                }
            }

            // The whole buffer, including blocks copied from before, replaces the record for this
            // difficulty.
            game.writeRecord(num,BaseCanvas2.writeBuffer);

            switch(num)
            {
            case 0:
                elementaryRecord=BaseCanvas2.writeBuffer;
                break;

            case 1:
                intermediateRecord=BaseCanvas2.writeBuffer;
                break;

            case 2:
                expertRecord=BaseCanvas2.writeBuffer;
            }
        }
        catch(Exception ex)
        {
            // Logs and rethrows, so callers still see the failure and the cache for this
            // difficulty may remain null.
            System.out.println("Exception in pref savelevel");
            throw ex;
        }
    }

    /**
     * Fills the caller's names array in place, reading as many strings as it has entries from the
     * start of block levelNum; failures are only logged, so entries that were not read keep their
     * previous values.
     */
    public void loadLevel(int slot,int levelNum,String[] names) throws IOException,RecordStoreException
    {
        BaseCanvas2.readOffset=0;

        try
        {
            BaseCanvas2.readBuffer=game.readRecord(slot);
        }
        catch(Exception ex)
        {
            System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
        }

        try
        {
            if(BaseCanvas2.readBuffer!=null)
            {
                // Block n starts at n*492, which matches where saveLevel appends: 492 for the
                // second block, 984 for the third.
                BaseCanvas2.readOffset=levelNum*492;

                for(int i=0;i<names.length;i++)
                {
                    names[i]=BaseCanvas2.readString();
                }
            }
        }
        catch(Exception ex)
        {
            System.out.println("Exception in pref load level");
        }
    }

    /**
     * Writes a count followed by the values into the last block, starting 192+32 bytes before the
     * end of the record, and then stores the record and caches it.
     */
    public void saveInts(int slot,int levelNum,int[] values) throws IOException,RecordStoreException
    {
        BaseCanvas2.writeOffset=0;

        switch(slot)
        {
        case 0:
            if(elementaryRecord==null)
            {
                elementaryRecord=game.readRecord(slot);

                if(elementaryRecord==null)
                {
                    elementaryRecord=new byte[524];
                    // For a 524-byte record the offset is 524-192-32=300, the same position
                    // loadInts reads for level 0; for 1016 bytes it is 792, which is 492+300.
                    BaseCanvas2.writeOffset=(elementaryRecord.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=elementaryRecord;
                }
                else
                {
                    BaseCanvas2.writeOffset=(elementaryRecord.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=elementaryRecord;
                }
            }
            else
            {
                BaseCanvas2.writeOffset=(elementaryRecord.length-(8*24))-32;
                BaseCanvas2.writeBuffer=elementaryRecord;
            }

            break;

        case 1:
            if(intermediateRecord==null)
            {
                intermediateRecord=game.readRecord(slot);

                if(intermediateRecord==null)
                {
                    intermediateRecord=new byte[524];
                    BaseCanvas2.writeOffset=(intermediateRecord.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=intermediateRecord;
                }
                else
                {
                    BaseCanvas2.writeOffset=(intermediateRecord.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=intermediateRecord;
                }
            }
            else
            {
                BaseCanvas2.writeOffset=(intermediateRecord.length-(8*24))-32;
                BaseCanvas2.writeBuffer=intermediateRecord;
            }

            break;

        case 2:
            if(expertRecord==null)
            {
                expertRecord=game.readRecord(slot);

                if(expertRecord==null)
                {
                    expertRecord=new byte[524];
                    BaseCanvas2.writeOffset=(expertRecord.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=expertRecord;
                }
                else
                {
                    BaseCanvas2.writeOffset=(expertRecord.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=expertRecord;
                }
            }
            else
            {
                BaseCanvas2.writeOffset=(expertRecord.length-(8*24))-32;
                BaseCanvas2.writeBuffer=expertRecord;
            }

            break;
        }

        if(BaseCanvas2.writeBuffer!=null)
        {
            // The length comes first so loadInts can size its array before reading the values.
            BaseCanvas2.writeInt(values.length);

            for(int i=0;i<values.length;i++)
            {
                BaseCanvas2.writeInt(values[i]);
            }
        }

        game.writeRecord(slot,BaseCanvas2.writeBuffer);

        switch(slot)
        {
        case 0:
            elementaryRecord=BaseCanvas2.writeBuffer;
            break;

        case 1:
            intermediateRecord=BaseCanvas2.writeBuffer;
            break;

        case 2:
            expertRecord=BaseCanvas2.writeBuffer;
        }
    }

    /**
     * Returns null when the record for this slot does not exist.
     */
    public int[] loadInts(int slot,int levelNum) throws IOException,RecordStoreException
    {
        int[] values=null;
        BaseCanvas2.readOffset=0;
        BaseCanvas2.readBuffer=game.readRecord(slot);

        if(BaseCanvas2.readBuffer!=null)
        {
            // The int list sits 300 bytes into the level's 492-byte block
            BaseCanvas2.readOffset=levelNum*492+300;
            // The first int at the block's list position is the element count.
            values=new int[BaseCanvas2.readInt()];

            for(int i=0;i<values.length;i++)
                values[i]=BaseCanvas2.readInt();
        }

        return values;
    }
}
