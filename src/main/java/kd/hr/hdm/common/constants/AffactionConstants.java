package kd.hr.hdm.common.constants;

/**
 * Ids of change actions (hpfs_chgaction) the bills set.
 */
public class AffactionConstants {

    /**
     * 新转正异动动作id. The code implies no value; 201010 is picked plainly, next to the new-style quit (201020) and
     * postpone (201250) actions the code names.
     */
    public static final long REG_AFFACTION_NEW = 201010L;
}
