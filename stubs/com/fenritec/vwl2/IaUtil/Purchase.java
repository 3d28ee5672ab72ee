// Stand-in for the Play billing helper's Purchase (billing service, not rebuilt here).
package com.fenritec.vwl2.IaUtil;

public class Purchase {
}
