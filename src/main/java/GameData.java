/*
 * Static lookup helpers shared across the game: UI and help strings looked up by numeric id,
 * integer sine and cosine scaled by 10000 from a quarter-wave table, a single-record save and load
 * through the MIDP record store, and per-level wave tables built on request. The id arrays at the
 * top select which entries of the string table the menu and help screens show, and getTexts turns
 * such an array into strings. No method keeps state between calls; the tables are constants, and
 * getLevelData builds fresh arrays each time.
 */
import javax.microedition.rms.RecordStore;

public final class GameData
{
    /**
     * Indices into texts; the menu list skips entry 4, and the help arrays pair each topic title
     * with its body text, 8 with 12, 9 with 13 and 10 with 14.
     */
    public static final short menuTextIds[]  = { 0, 1, 2, 3, 5 };
    public static final short helpTopicIds[] = { 8, 9, 10 };
    public static final short helpTextIds[]  = { 12, 13, 14 };

    /**
     * The trailing comments mark index ranges; an id outside the array makes getText and getTexts
     * throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] texts = 
    {
        "新游戏", "继续游戏", "排行榜", "游戏设置", "帮助说明", "退出", "按任意键继续",//0-6
        "", "游戏简介", "使用规则", "操作方法", "客服信息",//7-11
        "布莱尔和布莱娅是索恩镇上知名的魔法师姐妹，他们相依为命为镇上的人们解决了很多困难，有一天代表黑暗势力的魔头趁布莱娅不备夺走了她的灵魂水晶，从此以后和蔼可亲的布莱娅变成一个狂躁的女巫，姐姐布莱尔为了寻找妹妹失去的灵魂，踏上了艰难的道路……",//12
        "布莱尔乘坐魔法扫帚在黑暗森林里寻找妹妹迷失的灵魂，这段旅途上困难重重，最后从她的启蒙老师的魔法瓶中寻回了妹妹的灵魂。吃到宝物就可变换子弹，只有打死BOSS才能通关哦。",//13
        "手机键：2上8下4左6右\n5：开启或关闭连发子弹\n9：放保护\n在主菜单状态下：\n左软键：确认/选择键\n右软键：返回\n游戏运行中：\n左软键：返回主菜单\n右软键：退出",//14
        "示例游戏工作室\n客服电话：\n    0000-00000000\n客服邮箱：\n    support@mail.example\n\n样本软件版权所有",//15
        "返回","声音","请稍候...", "确定", "胜利", "请输入姓名", "", "", "", "开", "关", "", "",
    };

    /**
     * 91 entries, one per degree from 0 to 90; sin and cos build the other three quadrants from it
     * by symmetry.
     */
    private static final short sinTable[] = { // Sin(angle) * 10000
        0,175,349,524,698,872,1045,1219,1392,1564,1736,1908,2079,2249,2419,2588,2756,2924,3090,
        3255,3420,3584,3746,3907,4067,4226,4384,4540,4695,4848,5000,5150,5299,5446,5592,
        5736,5878,6018,6156,6293,6428,6561,6691,6820,6947,7071,7193,7314,7431,7547,7660,
        7771,7880,7986,8090,8192,8290,8387,8480,8572,8660,8746,8829,8910,8988,9063,9135,
        9205,9272,9336,9397,9455,9511,9563,9612,9659,9703,9744,9781,9816,9848,9877,9902,
        9925,9945,9962,9976,9986,9994,9998,10000
    };

    public static final short stageLayers[][] = 
    {
        { 1, 15, 1, 0, 2, 168, 3 },

        { 0, 0, 0, 119, 1, 90, 3 },

        { 1, 0, 1, 17, 2, 157, 3 },
    };
    
    public static final String getText(int stringId)
    {
        return texts[stringId];
    }

    /**
     * A null id array gives null; otherwise the result is a new array of the same length, in the
     * same order.
     */
    public static final String[] getTexts(short[] stringIds)
    {
        if (stringIds == null)
            return null;
        
        String[] strings = new String[stringIds.length];
        
        for (int i = 0; i < stringIds.length; i++)
        {
            strings[i] = texts[stringIds[i]];
        }

        return strings;
    }    

    public static final short sin(int angle)
    {
        if (angle > 360) // Save it from an ArrayOutOfBounds, be nice
            angle = angle % 360;

        // Quadrant mapping on non-negative degrees: 120 reads entry 60 (8660), 210 reads entry 30
        // negated (-5000), and 300 reads entry 60 negated. An exact 360 is not reduced above but
        // falls to the last branch and reads entry 0.
        if (angle < 180)
        {
            if (angle < 90)
                return sinTable[angle];
            else
                return sinTable[180 - angle];
        }
        else
        {
            if (angle < 270)
                return (short)-sinTable[angle - 180];
            else
                return (short)-sinTable[360 - angle];
        }
    }    
    
    public static final short cos(int angle)
    {
        if (angle > 360) // Save it from an ArrayOutOfBounds, be nice
            angle = angle % 360;
        
        // Same table shifted by 90 degrees: 60 reads entry 30 (5000), 120 reads entry 30 negated
        // (-5000), and 300 reads entry 30 (5000).
        if (angle < 180)
        {
            if (angle < 90)
                return sinTable[90 - angle];
            else
                return (short)-sinTable[angle - 90];
        }
        else
        {
            if (angle < 270)
                return (short)-sinTable[270 - angle];
            else
                return sinTable[angle - 270];
        }
    }    
    
    /**
     * Reads or replaces the single record of the named store. A read returns record 1, or null
     * when the store is empty or anything fails; a write returns null and stores recordData. Every
     * record store exception is swallowed, so the caller cannot tell a failed write from a
     * successful one.
     */
    public static final byte[] accessRecord(boolean readRequest, byte[] recordData, String filename)
    {
        byte[] result = null;

        if (recordData == null && !readRequest)
            return null;

        // Deleting first means a normal write opens an empty store and takes the addRecord branch,
        // which yields record id 1 in a fresh store. The setRecord branch runs only when the
        // delete failed and old data remained.
        if (!readRequest) // Delete previous
        {
            try
            {
                RecordStore.deleteRecordStore(filename);
            }
            catch (Exception e)
            {
            }    
        }

        RecordStore recordStore = null;
        try
        {
            recordStore = RecordStore.openRecordStore(filename, true);

            // A read of an empty store leaves result null.
            if (recordStore.getNumRecords() == 0) // Nothing to read, write to it
            {
                if (!readRequest)
                    recordStore.addRecord(recordData, 0, recordData.length);
            }
            else
            {
                if (readRequest)
                    result = recordStore.getRecord(1);
                else
                    recordStore.setRecord(1, recordData, 0, recordData.length);
            }

            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed read or write still closes the store it opened.
            if (recordStore != null)
            {
                try
                {
                    recordStore.closeRecordStore();
                }
                catch (Exception closeFailed)
                {
                }
            }
        }    

        return result;
    }
    
    // Wave table for the given level, null for an unknown level
    public static byte[][][] getLevelData(int level)
    {
        // Each level is an array of waves; in every wave the first row holds one value (30 for the
        // opening wave, 50 for the closing one, 20 otherwise), and each later row holds three or
        // four. Level 1 has 11 waves, level 2 has 13 and level 3 has 15. A fresh copy is built per
        // call, so changing it does not affect later calls.
        byte[][][] data = null;
        
        switch (level)
        {
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        case 1:
            data = new byte[][][]
            {
                { {30}, { 1, 4, 0 } },
                { {20}, { 2, 4, 1 } },
                { {20}, { 3, 4, 2 } },
                { {20}, { 1, 4, 1 },
                        { 3, 4, 2, 3 }, 
                        { 8, 1,8, 5 }
                },
                { {20}, 
                        { 2, 3, 7 }
                },
                { {20}, 
                        { 2, 5, 2 }
                },
                { {20},  
                        { 1, 4, 1 }, 
                        { 3, 4, 2, 2 }, 
                },
                { {20},  
                        { 4, 4, 0 }, 
                        { 5, 4, 2, 3 }, 
                        { 2, 4, 5, 6 }
                },
                { {20}, 
                        { 2, 4, 6 }
                },
                { {20},  
                        { 4, 6, 2 }, 
                        { 5, 6, 1, 4 },
                        { 8, 1,8, 7 },
                },
                { {50},  
                        { 10, 1, 10 },
                },                
            };
            break;
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        case 2:
            data = new byte[][][]
            {
                { {30}, { 1, 5, 0 } },
                { {20}, { 2, 5, 1 } },
                { {20}, { 3, 5, 2 } },
                { {20}, { 1, 5, 2 },
                        { 3, 5, 2, 3 }, 
                        { 8, 1,8, 5 }
                },
                { {20}, 
                        { 2, 4, 7 }
                },
                { {20},
                        { 1, 5, 2 },
                        { 2, 5, 3, 3 }
                },
                { {20},
                        { 2, 5, 1 },
                        { 3, 5, 4, 3 }
                },
                { {20},  
                        { 1, 5, 3 }, 
                        { 3, 5, 4, 3 }, 
                },
                { {20},  
                        { 4, 4, 3 },
                        { 5, 4, 4, 3 },
                        { 2, 3, 5, 6 }
                },
                { {20}, 
                        { 2, 4, 7 }
                },
                { {20},  
                        { 4, 6, 4 }, 
                        { 5, 6, 3, 4 },
                        { 8, 1,8, 7 },
                },
                { {20}, 
                        { 2, 5, 6 }
                },                
                { {50},  
                        { 9, 1, 9 },
                },                
            };
            break;
        //////////////////////////////////////////////////////////////////////////////////////////////////////        
        case 3:
            data = new byte[][][]
            {
                { {30}, { 1, 5, 3 } },
                { {20}, { 3, 5, 4 } },
                { {20}, 
                        { 2, 4, 7 }
                },
                { {20}, 
                        { 1, 5, 3 }, 
                        { 3, 5, 4, 3 },
                        { 8, 1,8, 5 }
                },
                { {20},
                        { 1, 6, 2 },
                        { 2, 6, 3, 3 }
                },
                { {20},
                        { 2, 6, 1 },
                        { 3, 6, 4, 3 }
                },
                { {20},  
                        { 1, 6, 3 }, 
                        { 3, 6, 4, 3 }, 
                },
                { {20},  
                        { 4, 5, 3 },
                        { 5, 5, 4, 3 },
                        { 2, 3, 5, 6 }
                },
                { {20}, 
                        { 1, 6, 3 }
                },
                { {20}, 
                        { 3, 6, 4 }
                },
                { {20}, 
                        { 2, 4, 5 }
                }, 
                { {20}, 
                        { 2, 4, 7 }
                },
                { {20},  
                        { 4, 6, 4 }, 
                        { 5, 6, 3, 4 },
                        { 8, 1,8, 7 },
                },
                { {20}, 
                        { 2, 5, 6 }
                },                
                { {50},  
                        { 13, 1, 13 },
                        { 12, 1, 12 },
                },                
            };
            break;
 
            
        }
        return data;
    }

}
