/*
 * Holds the built-in levels as character maps, with per-level diamond targets and time limits in
 * parallel arrays indexed by level number. Each map is 11 rows of 15 characters, using the
 * character codes defined in Tile. Each map has exactly one X (player start) and one H (elevator).
 * levelCount follows maps alone, so adding a map also needs a new entry in both other arrays.
 */
package unnamed;

public final class Levels
{
    /**
     * Outer index is the level, the next is the row; a row's character at index x is the cell in
     * column x, and a space is an empty cell.
     */
    public static String[][] maps = {
        {
            "WWWWWWWWWWWWWWW",
            "W*SSSSSWSOSSOSW",
            "WOOOOSSWSSSSOSW",
            "WSSSSOOWOSSSO*W",
            "WWWWWSSWSSWWWWW",
            "WSSSSSSXSSSSSSW",
            "WWWWWOSWSSWWWWW",
            "WOSSSSSWSSOOO*H",
            "WSSSSOSWSSSSSOW",
            "WOOSO*OWOSSSSSW",
            "WWWWWWWWWWWWWWW",
        },
        {
            "WWWWWWWWWWWWWWW",
            "W*OO*OOSO*OOS W",
            "H**SS*OO*OO*S W",
            "W**O**OOS*O*S W",
            "WS*OO**O*O*OSXW",
            "WOOOO**OO**OS W",
            "WOOSSSOOOOO*S W",
            "WOOOOOOOSSS*S W",
            "WOOOSSSSOOOOS W",
            "W*OOOOOOOO**S W",
            "WWWWWWWWWWWWWWW",
        },
        {
            "WWWWWWWWWWWWWWW",
            "HSOSOWSO*WSOSSW",
            "WOOSSWOOSWOSOSW",
            "W*SOSWSSOWSOO*W",
            "WWWWSWWSWWOWWWW",
            "WSSSSSSXSSSSSSW",
            "WWWWSWWSWWSWWWW",
            "WOOSSWSSOWSSO*W",
            "WSOSOWSOOWOSOSW",
            "WS*SSWSS*WSSSSW",
            "WWWWWWWWWWWWWWW",
        },
        {
            "WWWWWWWWWWWWWWW",
            "W SOO*OOOOOO*OW",
            "W SO******O**SW",
            "W SO*OOSSS*O**W",
            "W SO*O*O***SO*H",
            "WXS*OO*SSOOO*OW",
            "W SO*S**O**SO*W",
            "W SO*OOOOOOO*OW",
            "W S***S***O**SW",
            "W SOOO*OOOOOOOW",
            "WWWWWWWWWWWWWWW",
        },
        {
            "WWWWWWWWWWWWWWW",
            "WOOOOOOO*WSSS*W",
            "WWSSSSSWOSXSSWW",
            "W*SOOOSSWSWWSSW",
            "WSSWWWSSSW*SWSW",
            "WSWHSSWSSSSSWSW",
            "WSSWSS*WWW*SWSW",
            "WSSSWSSSSSWSWSW",
            "WWWSSWWWSSWS*SW",
            "W*SSSSSSSW*SS*W",
            "WWWWWWWWWWWWWWW",
        },
        {
            "WWWWWWWWWWWWWWW",
            "WOOOOOOOOOO*OOW",
            "WOSSOSOOOOOOO*W",
            "WOOSS*OOSS**O*W",
            "WOO*O**OOOOOOSW",
            "W***OOS*O*O*S W",
            "WS*OSS**SS*OSXW",
            "H*O*OO*OSOOOO W",
            "WOOO*O*OSSOOS W",
            "WOOSSO*OO***S W",
            "WWWWWWWWWWWWWWW",
        }
    };

    /**
     * Diamonds needed to use the elevator per level; level 0 holds exactly four diamond cells, so
     * every one is needed there.
     */
    public static int requiredDiamonds[] = { 4, 25, 5, 29, 10, 20 };
    public static int timeLimits[] = { 60, 80, 80, 80, 30, 80 };
    /**
     * Taken from maps only; the other two arrays also have six entries, matching the six maps.
     */
    public static int levelCount = maps.length;
}
