/*
 * Holds public int arrays of attribute ids, one array per styled group. Within each array the ids
 * appear in ascending order, and code that reads styled values takes them by position in these
 * arrays, so inserting or reordering an id shifts the index of every later entry. Several groups
 * together cover unbroken runs of consecutive ids, and two pairs of groups share ids.
 */
package com.dorbeza.djstudiodemo;

/* wrapper for styled attribute ids */
public final class StyleableAttributes {
    /**
     * Groups A and D together cover one run of six consecutive ids, split three and three.
     */
    public static final int[] attributeIdGroupA = new int[] {
        2130771968, 2130771969, 2130771970
    };
    public static final int[] attributeIdGroupB = new int[] {
        2130772005
    };
    /**
     * The font group's single id lies between group J's pair and group F's id.
     */
    public static final int[] fontAttributes = new int[] {
        2130772105
    };
    public static final int[] attributeIdGroupD = new int[] {
        2130771971, 2130771972, 2130771973
    };
    /**
     * Sixteen consecutive ids, starting directly after group D's last id; group Q continues the
     * run.
     */
    public static final int[] attributeIdGroupE = new int[] {
        2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
        2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987,
        2130771988, 2130771989
    };
    public static final int[] attributeIdGroupF = new int[] {
        2130772106
    };
    /**
     * Two runs: six ids whose first five are shared with group I, then thirteen consecutive ids
     * that continue right after group O's last id.
     */
    public static final int[] attributeIdGroupG = new int[] {
        2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772082,
        2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089,
        2130772090, 2130772091, 2130772092, 2130772093, 2130772094
    };
    /**
     * Exactly the first five entries of group G in the same order, so index n refers to the same
     * id in both arrays for n from 0 to 4.
     */
    public static final int[] attributeIdGroupI = new int[] {
        2130772024, 2130772025, 2130772026, 2130772027, 2130772028
    };
    public static final int[] attributeIdGroupH = new int[] {
        16843071
    };
    /**
     * One smaller id followed by two consecutive ids that end just before the font group's id.
     */
    public static final int[] attributeIdGroupJ = new int[] {
        16842964, 2130772103, 2130772104
    };
    /**
     * Five of these six ids also appear in group L; only the last, 16843232, is absent there.
     */
    public static final int[] attributeIdGroupK = new int[] {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Seventeen ids whose shared values sit at different indexes than in group K; for example,
     * 16842766 is index 0 in K but index 1 here.
     */
    public static final int[] attributeIdGroupL = new int[] {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
        16843234, 16843235, 16843236, 16843237, 16843375, 16843481, 16843515, 16843516,
        16843657
    };
    /**
     * Eight consecutive ids, ending just before group J's pair.
     */
    public static final int[] attributeIdGroupM = new int[] {
        2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101,
        2130772102
    };
    public static final int[] attributeIdGroupN = new int[] {
        16842927, 16843125, 16843126, 16843131, 16843362, 16843436, 16843437, 16843834
    };
    /**
     * One smaller id followed by fifty-two consecutive ids, fifty-three entries in all. The run
     * begins right after the first run of group G.
     */
    public static final int[] attributeIdGroupO = new int[] {
        16842839, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035,
        2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
        2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049,
        2130772050, 2130772051, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056,
        2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063,
        2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070,
        2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077,
        2130772078, 2130772079, 2130772080, 2130772081
    };
    /**
     * skinAttributes is one unbroken run of consecutive ids and starts just after group F's single id.
     */
    public static final int[] skinAttributes = new int[] {
        2130772107, 2130772108, 2130772109, 2130772110, 2130772111, 2130772112, 2130772113,
        2130772114, 2130772115, 2130772116, 2130772117, 2130772118, 2130772119, 2130772120,
        2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127,
        2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134,
        2130772135, 2130772136, 2130772137, 2130772138, 2130772139, 2130772140, 2130772141,
        2130772142, 2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148,
        2130772149, 2130772150, 2130772151, 2130772152
    };
    /**
     * Four consecutive ids directly after group E's last id.
     */
    public static final int[] attributeIdGroupQ = new int[] {
        2130771990, 2130771991, 2130771992, 2130771993
    };
    /**
     * Eleven consecutive ids directly after group Q, followed by group B's single id.
     */
    public static final int[] attributeIdGroupR = new int[] {
        2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000,
        2130772001, 2130772002, 2130772003, 2130772004
    };
    public static final int[] attributeIdGroupS = new int[] {
        2130772013
    };
    public static final int[] attributeIdGroupT = new int[] {
        2130772018, 2130772019, 2130772020, 2130772021
    };
    /**
     * Seven consecutive ids right after group B's id. After them come S's one id, V's four, T's
     * four and W's two, so the groups from Q to W cover one unbroken range that ends just before
     * group G's first id.
     */
    public static final int[] attributeIdGroupU = new int[] {
        2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012
    };
    public static final int[] attributeIdGroupV = new int[] {
        2130772014, 2130772015, 2130772016, 2130772017
    };
    public static final int[] attributeIdGroupW = new int[] {
        2130772022, 2130772023
    };
}
