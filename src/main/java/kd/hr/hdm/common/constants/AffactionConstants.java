package kd.hr.hdm.common.constants;

/**
 * 异动操作常量 (hpfs_chgaction ids).
 */
public final class AffactionConstants {

    /**
     * The "new-style regularization" change action. The callers imply no id; 201010 is a plain one next to
     * the new-style quit (201020) and postpone (201250) ids the code uses.
     */
    public static final long REG_AFFACTION_NEW = 201010L;

    private AffactionConstants() {
    }
}
