/*
 * Builds nine lambda values for the PoA upload screen, each created once when the object is first
 * used by passing an integer key, false and a body to k_2.c. Each value is kept in a mutable field
 * that has a matching getter. Five bodies take a scope, a composer and change flags, and four take
 * only a composer and flags. Every body either passes one localized string from the app's
 * resources to V0_2.b, or calls composer.M() when its flag check allows skipping. The calls to
 * w_2.U and w_2.T around the render both depend on w_2.L().
 */
package me.didit.sdk.features.poa.ui

import J1.f_2

import Y0.k_2

import O0.V0_2

import Q0.m_2
import Q0.w_2

import bi.o_2

import me.didit.sdk.R as AppResources

import n0.w0_2

/**
 * Shared composable lambda instances used by the PoA upload screen.
 */
internal object `ComposableSingletons$PoaUploadScreenKt` {
    
    /**
     * lambda_1 renders the document_photo_library string. Its body runs when (changed and 0x51) is
     * not exactly 0x10, or when composer.j() is false. For example, changed 0x10 masks to 0x10, so
     * the body runs only if composer.j() is false, while changed 0x11 masks to 0x11 and always
     * runs it. The key 1612416892 given to k_2.c is passed again to w_2.U below.
     */
    @JvmField
    var lambda_1: o_2 = k_2.c(1612416892, false) { textButtonScope: w0_2, composer: m_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.j()) {
            // w_2.U is called only when w_2.L() is true, and w_2.T below uses the same test. The
            // two are therefore made as a pair or not at all, as long as w_2.L() returns the same
            // value both times.
            if (w_2.L()) {
                w_2.U(1612416892, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-1.<anonymous> (PoaUploadScreen.kt:483)")
            }
            // The string is resolved through f_2.b with the current composer before being handed
            // on. Every other argument is a literal null, zero or false, with 131070 passed as is.
            // All nine bodies use this call shape and differ only in the string resource.
            V0_2.b(
                f_2.b(AppResources.string.document_photo_library, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            // This branch is reached only when the masked flags equal the expected value and
            // composer.j() is true, and nothing is rendered in that case.
            composer.M()
        }
    }

    /**
     * lambda_2 renders document_browse_files under the same 0x51 check as lambda_1.
     */
    @JvmField
    var lambda_2: o_2 = k_2.c(-157054722, false) { textButtonScope: w0_2, composer: m_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(-157054722, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-2.<anonymous> (PoaUploadScreen.kt:500)")
            }
            V0_2.b(
                f_2.b(AppResources.string.document_browse_files, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_3 takes no scope parameter and renders document_upload_from. Its check masks with 0xb
     * and compares with 2, so changed 2 leaves the choice to composer.j(), while changed 3 masks
     * to 3 and always renders.
     */
    @JvmField
    var lambda_3: Function2<*, *, *> = k_2.c(614226050, false) { composer: m_2, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(614226050, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-3.<anonymous> (PoaUploadScreen.kt:476)")
            }
            V0_2.b(
                f_2.b(AppResources.string.document_upload_from, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_4 renders common_ok behind the three-parameter 0x51 check.
     */
    @JvmField
    var lambda_4: o_2 = k_2.c(-1915861389, false) { textButtonScope: w0_2, composer: m_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(-1915861389, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-4.<anonymous> (PoaUploadScreen.kt:514)")
            }
            V0_2.b(
                f_2.b(AppResources.string.common_ok, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_5 is a two-parameter body that renders error_title under the 0xb check.
     */
    @JvmField
    var lambda_5: Function2<*, *, *> = k_2.c(895413753, false) { composer: m_2, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(895413753, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-5.<anonymous> (PoaUploadScreen.kt:510)")
            }
            V0_2.b(
                f_2.b(AppResources.string.error_title, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_6 renders pdf_unlock and takes a scope parameter, using the 0x51 check.
     */
    @JvmField
    var lambda_6: o_2 = k_2.c(-121676044, false) { textButtonScope: w0_2, composer: m_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(-121676044, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-6.<anonymous> (PoaUploadScreen.kt:588)")
            }
            V0_2.b(
                f_2.b(AppResources.string.pdf_unlock, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_7 renders common_cancel with the three-parameter 0x51 check.
     */
    @JvmField
    var lambda_7: o_2 = k_2.c(223152118, false) { textButtonScope: w0_2, composer: m_2, changed: Int ->
        if ((changed and 0x51) != 0x10 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(223152118, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-7.<anonymous> (PoaUploadScreen.kt:599)")
            }
            V0_2.b(
                f_2.b(AppResources.string.common_cancel, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_8 renders pdf_password_title and, like lambda_3, takes only a composer and flags.
     */
    @JvmField
    var lambda_8: Function2<*, *, *> = k_2.c(-1605368198, false) { composer: m_2, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(-1605368198, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-8.<anonymous> (PoaUploadScreen.kt:530)")
            }
            V0_2.b(
                f_2.b(AppResources.string.pdf_password_title, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * lambda_9 renders pdf_password_placeholder under the two-parameter 0xb check.
     */
    @JvmField
    var lambda_9: Function2<*, *, *> = k_2.c(556457450, false) { composer: m_2, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.j()) {
            if (w_2.L()) {
                w_2.U(556457450, changed, -1, "me.didit.sdk.features.poa.ui.ComposableSingletons\$PoaUploadScreenKt.lambda-9.<anonymous> (PoaUploadScreen.kt:550)")
            }
            V0_2.b(
                f_2.b(AppResources.string.pdf_password_placeholder, composer, 0), null, 0L,
                0L, null, null, null, 0L,
                null, null, 0L, 0, false,
                0, 0, null, null, composer, 0, 0, 131070,
            )
            if (w_2.L()) {
                w_2.T()
            }
        } else {
            composer.M()
        }
    }

    /**
     * Each getter reads its field at call time. If a field is reassigned through its public var,
     * later getter calls return the new value rather than the lambda built when the object was
     * first used.
     */
    internal fun getLambda_1(): o_2 = lambda_1

    internal fun getLambda_2(): o_2 = lambda_2

    internal fun getLambda_3(): Function2<*, *, *> = lambda_3

    internal fun getLambda_4(): o_2 = lambda_4

    internal fun getLambda_5(): Function2<*, *, *> = lambda_5

    internal fun getLambda_6(): o_2 = lambda_6

    internal fun getLambda_7(): o_2 = lambda_7

    internal fun getLambda_8(): Function2<*, *, *> = lambda_8

    internal fun getLambda_9(): Function2<*, *, *> = lambda_9
}
