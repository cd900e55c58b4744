package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public class SaveStore
{
    public GameScreen2 game;
    private static SaveStore instance;
    public String label;
    public boolean dirty=false;
    private int slotCount=3;
    private final int fixedSize=5;
    public byte version=0;
    public String[] levelNames=     new String[fixedSize];
    public int[] levelStars=        new int[fixedSize];
    public int[] slotLevel=         new int[slotCount];
    public int[] slotScore=         new int[slotCount];
    public int[] slotTime=          new int[slotCount];
    public int[] slotFlags=         new int[slotCount];
    public int[] markers=           new int[]{-1,-1,-1};
    public int[] levelKeys=         new int[120];
    public int[] levelValues=       new int[120];
    public int[] levelTimes=        new int[120];
    public int selectedSlot=0;
    public int bestLevel=0;
    public int loadCount=0;
    public String levelName="Elementary";
    public byte[] dataA=null;
    public byte[] dataB=null;
    public byte[] dataC=null;
    public byte[] buffer=null;

    public static synchronized SaveStore getInstance()
    {
        if(instance==null)
            instance=new SaveStore(GameScreen2.getInstance());

        return instance;
    }

    public SaveStore(GameScreen2 iparent)
    {
        this.game=iparent;
        label="";
        loadState();
    }

    public void loadGlobals()
    {
        BaseCanvas2.readOffset=0;
        BaseCanvas2.readBuffer=((BaseCanvas2)game).readRecord(5);

        if(BaseCanvas2.readBuffer!=null)
            GameScreen2.colorTheme=BaseCanvas2.readInt();
    }

    public void loadState()
    {
        BaseCanvas2.readOffset=0;
        BaseCanvas2.readBuffer=((BaseCanvas2)game).readRecord(4);

        if(BaseCanvas2.readBuffer!=null)
        {
            GameState.unlockCount=BaseCanvas2.readInt();

            for(int i=0;i<slotCount;i++)
            {
                slotLevel[i]=BaseCanvas2.readInt();
                slotScore[i]=BaseCanvas2.readInt();
                slotTime[i]=BaseCanvas2.readInt();
                slotFlags[i]=BaseCanvas2.readInt();
            }

            for(int i=0;i<markers.length;i++)
                markers[i]=BaseCanvas2.readInt();

            game.elementaryCount=BaseCanvas2.readInt();
            game.intermediateCount=BaseCanvas2.readInt();
            game.expertCount=BaseCanvas2.readInt();
            game.elementaryUnlocked=new byte[game.elementaryCount];
            game.intermediateUnlocked=new byte[game.intermediateCount];
            game.expertUnlocked=new byte[game.expertCount];

            for(int i=0;i<game.elementaryCount;i++)
                game.elementaryUnlocked[i]=BaseCanvas2.readByte();

            for(int i=0;i<game.intermediateCount;i++)
                game.intermediateUnlocked[i]=BaseCanvas2.readByte();

            for(int i=0;i<game.expertCount;i++)
                game.expertUnlocked[i]=BaseCanvas2.readByte();

            levelName=BaseCanvas2.readString();
            game.levelSelection=BaseCanvas2.readInt();
            game.flagCount=BaseCanvas2.readInt();
            GameScreen.moveCount=BaseCanvas2.readInt();
            game.levelFlags=new boolean[game.flagCount];

            for(int i=0;i<game.flagCount;i++)
                game.levelFlags[i]=BaseCanvas2.readBoolean();

            for(int x=0;x<10;x++)
                for(int y=0;y<10;y++)
                    GameScreen.lineMarks[x][y]=BaseCanvas2.readBoolean();

            for(int x=0;x<10;x++)
                for(int y=0;y<10;y++)
                    GameScreen.lineMoveIds[x][y]=BaseCanvas2.readInt();

            GameState.tutorialSeen=BaseCanvas2.readBoolean();
        }
        else
        {
            for(short i=0;i<slotCount;i++)
            {
                slotLevel[i]=0;
                slotScore[i]=0;
                slotTime[i]=0;
                slotFlags[i]=0;
            }
        }
    }

    public void saveState()
    {
        BaseCanvas2.writeOffset=0;
        BaseCanvas2.writeBuffer=new byte[5036];
        BaseCanvas2.writeInt(GameState.unlockCount);

        for(int i=0;i<slotCount;i++)
        {
            BaseCanvas2.writeInt(slotLevel[i]);
            BaseCanvas2.writeInt(slotScore[i]);
            BaseCanvas2.writeInt(slotTime[i]);
            BaseCanvas2.writeInt(slotFlags[i]);
        }

        for(int i=0;i<markers.length;i++)
            BaseCanvas2.writeInt(markers[i]);

        game.elementaryCount=game.elementaryUnlocked.length;
        BaseCanvas2.writeInt(game.elementaryCount);
        game.intermediateCount=game.intermediateUnlocked.length;
        BaseCanvas2.writeInt(game.intermediateCount);
        game.expertCount=game.expertUnlocked.length;
        BaseCanvas2.writeInt(game.expertCount);

        for(int i=0;i<game.elementaryCount;i++)
            BaseCanvas2.writeByte(game.elementaryUnlocked[i]);

        for(int i=0;i<game.intermediateCount;i++)
            BaseCanvas2.writeByte(game.intermediateUnlocked[i]);

        for(int i=0;i<game.expertCount;i++)
            BaseCanvas2.writeByte(game.expertUnlocked[i]);

        BaseCanvas2.writeString(levelName);
        BaseCanvas2.writeInt(game.levelSelection);

        if(game.levelFlags==null)
        {
            game.flagCount=10;
            game.levelFlags=new boolean[game.flagCount];
        }

        game.flagCount=game.levelFlags.length;
        BaseCanvas2.writeInt(game.flagCount);
        BaseCanvas2.writeInt(GameScreen.moveCount);

        for(int i=0;i<game.flagCount;i++)
            BaseCanvas2.writeBoolean(game.levelFlags[i]);

        for(int x=0;x<10;x++)
            for(int y=0;y<10;y++)
                BaseCanvas2.writeBoolean(GameScreen.lineMarks[x][y]);

        for(int x=0;x<10;x++)
            for(int y=0;y<10;y++)
                BaseCanvas2.writeInt(GameScreen.lineMoveIds[x][y]);

        BaseCanvas2.writeBoolean(GameState.tutorialSeen);
        ((BaseCanvas2)game).writeRecord(4,BaseCanvas2.writeBuffer);
    }

    public void resetState()
    {
        for(int i=0;i<game.elementaryCount;i++)
            game.elementaryUnlocked[i]=0;

        for(int i=0;i<game.intermediateCount;i++)
            game.intermediateUnlocked[i]=0;

        for(int i=0;i<game.expertCount;i++)
            game.expertUnlocked[i]=0;

        for(short i=0;i<slotCount;i++)
        {
            slotLevel[i]=0;
            slotScore[i]=0;
            slotTime[i]=0;
            slotFlags[i]=0;
        }

        GameState.unlockCount=0;
        saveState();
    }

    public void saveLevel(int num,int levelNum,String[] names) throws IOException,RecordStoreException
    {
        BaseCanvas2.writeOffset=0;

        try
        {
            // An existing record is grown by one 492-byte level block before the names are appended
            switch(num)
            {
            case 0:
                if(dataA==null)
                {

                    dataA=((BaseCanvas2)game).readRecord(num);

                    if(dataA==null)
                    {
                        dataA=new byte[524];
                        BaseCanvas2.writeBuffer=dataA;
                    }
                    else
                    {
                        BaseCanvas2.writeOffset=dataA.length-32;
                        buffer=new byte[dataA.length+492];

                        for(int i=0;i<dataA.length;i++)
                            buffer[i]=dataA[i];

                        BaseCanvas2.writeBuffer=buffer;
                        dataA=null;
                    }
                }
                else
                {
                    BaseCanvas2.writeOffset=dataA.length-32;
                    buffer=new byte[dataA.length+492];

                    for(int i=0;i<dataA.length;i++)
                        buffer[i]=dataA[i];

                    BaseCanvas2.writeBuffer=buffer;
                    dataA=null;
                }

                break;

            case 1:
                if(dataB==null)
                {
                    dataB=((BaseCanvas2)game).readRecord(num);

                    if(dataB==null)
                    {
                        dataB=new byte[524];
                        BaseCanvas2.writeBuffer=dataB;
                    }
                    else
                    {
                        BaseCanvas2.writeOffset=dataB.length-32;
                        buffer=new byte[dataB.length+492];

                        for(int i=0;i<dataB.length;i++)
                            buffer[i]=dataB[i];

                        BaseCanvas2.writeBuffer=buffer;
                        dataB=null;
                    }
                }
                else
                {
                    BaseCanvas2.writeOffset=dataB.length-32;
                    buffer=new byte[dataB.length+492];

                    for(int i=0;i<dataB.length;i++)
                        buffer[i]=dataB[i];

                    BaseCanvas2.writeBuffer=buffer;
                    dataB=null;
                }

                break;

            case 2:
                if(dataC==null)
                {
                    dataC=((BaseCanvas2)game).readRecord(num);

                    if(dataC==null)
                    {
                        dataC=new byte[524];
                        BaseCanvas2.writeBuffer=dataC;
                    }
                    else
                    {
                        BaseCanvas2.writeOffset=dataC.length-32;
                        buffer=new byte[dataC.length+492];

                        for(int i=0;i<dataC.length;i++)
                            buffer[i]=dataC[i];

                        BaseCanvas2.writeBuffer=buffer;
                        dataC=null;
                    }
                }
                else
                {
                    BaseCanvas2.writeOffset=dataC.length-32;
                    buffer=new byte[dataC.length+492];

                    for(int i=0;i<dataC.length;i++)
                        buffer[i]=dataC[i];

                    BaseCanvas2.writeBuffer=buffer;
                    dataC=null;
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

            ((BaseCanvas2)game).writeRecord(num,BaseCanvas2.writeBuffer);

            switch(num)
            {
            case 0:
                dataA=BaseCanvas2.writeBuffer;
                break;

            case 1:
                dataB=BaseCanvas2.writeBuffer;
                break;

            case 2:
                dataC=BaseCanvas2.writeBuffer;
            }
        }
        catch(Exception ex)
        {
            System.out.println("Exception in pref savelevel");
            throw ex;
        }
    }

    public void loadLevel(int slot,int levelNum,String[] names) throws IOException,RecordStoreException
    {
        BaseCanvas2.readOffset=0;

        try
        {
            BaseCanvas2.readBuffer=((BaseCanvas2)game).readRecord(slot);
        }
        catch(Exception ex)
        {
            System.out.println("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
        }

        try
        {
            if(BaseCanvas2.readBuffer!=null)
            {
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

    public void saveInts(int slot,int levelNum,int[] values) throws IOException,RecordStoreException
    {
        BaseCanvas2.writeOffset=0;

        switch(slot)
        {
        case 0:
            if(dataA==null)
            {
                dataA=((BaseCanvas2)game).readRecord(slot);

                if(dataA==null)
                {
                    dataA=new byte[524];
                    BaseCanvas2.writeOffset=(dataA.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=dataA;
                }
                else
                {
                    BaseCanvas2.writeOffset=(dataA.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=dataA;
                }
            }
            else
            {
                BaseCanvas2.writeOffset=(dataA.length-(8*24))-32;
                BaseCanvas2.writeBuffer=dataA;
            }

            break;

        case 1:
            if(dataB==null)
            {
                dataB=((BaseCanvas2)game).readRecord(slot);

                if(dataB==null)
                {
                    dataB=new byte[524];
                    BaseCanvas2.writeOffset=(dataB.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=dataB;
                }
                else
                {
                    BaseCanvas2.writeOffset=(dataB.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=dataB;
                }
            }
            else
            {
                BaseCanvas2.writeOffset=(dataB.length-(8*24))-32;
                BaseCanvas2.writeBuffer=dataB;
            }

            break;

        case 2:
            if(dataC==null)
            {
                dataC=((BaseCanvas2)game).readRecord(slot);

                if(dataC==null)
                {
                    dataC=new byte[524];
                    BaseCanvas2.writeOffset=(dataC.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=dataC;
                }
                else
                {
                    BaseCanvas2.writeOffset=(dataC.length-(8*24))-32;
                    BaseCanvas2.writeBuffer=dataC;
                }
            }
            else
            {
                BaseCanvas2.writeOffset=(dataC.length-(8*24))-32;
                BaseCanvas2.writeBuffer=dataC;
            }

            break;
        }

        if(BaseCanvas2.writeBuffer!=null)
        {
            BaseCanvas2.writeInt(values.length);

            for(int i=0;i<values.length;i++)
            {
                BaseCanvas2.writeInt(values[i]);
            }
        }

        ((BaseCanvas2)game).writeRecord(slot,BaseCanvas2.writeBuffer);

        switch(slot)
        {
        case 0:
            dataA=BaseCanvas2.writeBuffer;
            break;

        case 1:
            dataB=BaseCanvas2.writeBuffer;
            break;

        case 2:
            dataC=BaseCanvas2.writeBuffer;
        }
    }

    public int[] loadInts(int slot,int levelNum) throws IOException,RecordStoreException
    {
        int[] values=(int[])null;
        BaseCanvas2.readOffset=0;
        BaseCanvas2.readBuffer=((BaseCanvas2)game).readRecord(slot);

        if(BaseCanvas2.readBuffer!=null)
        {
            // The int list sits 300 bytes into the level's 492-byte block
            BaseCanvas2.readOffset=levelNum*492+300;
            values=new int[BaseCanvas2.readInt()];

            for(int i=0;i<values.length;i++)
                values[i]=BaseCanvas2.readInt();
        }

        return values;
    }
}
