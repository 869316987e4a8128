/*
 * Holds sixteen lambdas, each built once by k_2.c from its own fixed integer key, the flag false
 * and a body that receives a composer and a changed bitmask. lambda_1 to lambda_14 take only those
 * two parameters. Each reads one kyb_field placeholder string resource through f_2.b and hands it
 * to V0_2.b together with b2.w_2.f(14). lambda_15 and lambda_16 take a leading w0_2 parameter as
 * well, and pass the fixed texts OK and Cancel with a ThemeManager value instead. Every body first
 * tests the changed mask, then places its single V0_2.b call between w_2.U and w_2.T, and both of
 * those calls are guarded by w_2.L().
 */
package me.didit.sdk.features.kyb.components

import J1.f_2
import O0.V0_2
import Q0.m_2
import Q0.w_2
import Y0.k_2
import me.didit.sdk.R
import me.didit.sdk.ui.theme.ThemeManager
import n0.w0_2

// Shared composable lambdas; each one skips its body when the composer reports nothing changed.
object `ComposableSingletons$CompanyFormFieldsKt` {

    /**
     * The key 942235315 appears twice, here in k_2.c and again in the w_2.U call below. The code
     * keeps the two copies equal, and no two lambdas in this object share a key.
     */
    internal val lambda_1: Function2<*, *, *> =
        k_2.c(942235315, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                // Reached only when changed and 11 equals 2 and composer.j() returns true. For
                // changed = 2 or 6 the masked value is 2, so composer.j() decides. For changed = 0
                // or 3 the masked value is 0 or 3, so the body below always runs.
                composer.M()
            } else {
                // Since 11 = 1 + 2 + 8, only those three bits of changed take part in the test
                // above, and bit 4 never changes which branch is taken.
                if (w_2.L()) {
                    // Passes the same key, the incoming changed value unchanged, -1 and a text
                    // naming lambda-1 with its position in CompanyFormFields.kt. The other lambdas
                    // differ here only in key, lambda number and position.
                    w_2.U(942235315, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-1.<anonymous> (CompanyFormFields.kt:337)")
                }
                // The resource id is read through f_2.b with the composer and 0. V0_2.b then gets
                // that text first, b2.w_2.f(14) fourth, the composer, and the trailing 3072, 0 and
                // 131062 that lambdas 1 to 14 all share.
                V0_2.b(f_2.b(R.string.kyb_field_company_name_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    // w_2.T is the counterpart of the w_2.U call above. Both sit behind w_2.L(),
                    // so they are made as a pair as long as that check gives the same answer at
                    // both points.
                    w_2.T()
                }
            }
        }

    /**
     * Key -366604822, repeated in its w_2.U call.
     */
    internal val lambda_2: Function2<*, *, *> =
        k_2.c(-366604822, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-366604822, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-2.<anonymous> (CompanyFormFields.kt:353)")
                }
                // The only difference from lambda_1's call is the resource,
                // kyb_field_alternative_names_placeholder.
                V0_2.b(f_2.b(R.string.kyb_field_alternative_names_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_3: Function2<*, *, *> =
        k_2.c(-2125964693, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-2125964693, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-3.<anonymous> (CompanyFormFields.kt:368)")
                }
                // Same shape as lambda_1, with kyb_field_registration_number_placeholder as the id
                // given to f_2.b.
                V0_2.b(f_2.b(R.string.kyb_field_registration_number_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_4: Function2<*, *, *> =
        k_2.c(409642732, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(409642732, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-4.<anonymous> (CompanyFormFields.kt:384)")
                }
                // Reads the tax number placeholder, and b2.w_2.f(14) still sits in the fourth
                // argument.
                V0_2.b(f_2.b(R.string.kyb_field_tax_number_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_5: Function2<*, *, *> =
        k_2.c(1185890286, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(1185890286, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-5.<anonymous> (CompanyFormFields.kt:459)")
                }
                // Apart from kyb_field_company_type_placeholder, its key 1185890286 and its w_2.U
                // text, this matches lambda_1.
                V0_2.b(f_2.b(R.string.kyb_field_company_type_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_6: Function2<*, *, *> =
        k_2.c(-2027447602, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-2027447602, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-6.<anonymous> (CompanyFormFields.kt:512)")
                }
                // Passes the legal entity identifier placeholder with the same trailing 3072, 0
                // and 131062.
                V0_2.b(f_2.b(R.string.kyb_field_legal_entity_identifier_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_7: Function2<*, *, *> =
        k_2.c(-573469585, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-573469585, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-7.<anonymous> (CompanyFormFields.kt:528)")
                }
                // Uses kyb_field_location_of_registration_placeholder. The mask test above it is
                // the same 11 and 2 as in lambda_1.
                V0_2.b(f_2.b(R.string.kyb_field_location_of_registration_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_8: Function2<*, *, *> =
        k_2.c(1962137840, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(1962137840, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-8.<anonymous> (CompanyFormFields.kt:543)")
                }
                // The legal address placeholder goes through f_2.b with 0 before reaching V0_2.b.
                V0_2.b(f_2.b(R.string.kyb_field_legal_address_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_9: Function2<*, *, *> =
        k_2.c(202777969, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(202777969, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-9.<anonymous> (CompanyFormFields.kt:560)")
                }
                // Nature of business placeholder; every other argument matches lambda_1.
                V0_2.b(f_2.b(R.string.kyb_field_nature_of_business_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_10: Function2<*, *, *> =
        k_2.c(833808910, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(833808910, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-10.<anonymous> (CompanyFormFields.kt:576)")
                }
                // Reads kyb_field_capital_amount_placeholder. The key 833808910 matches its w_2.U
                // call.
                V0_2.b(f_2.b(R.string.kyb_field_capital_amount_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_11: Function2<*, *, *> =
        k_2.c(-925550961, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-925550961, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-11.<anonymous> (CompanyFormFields.kt:655)")
                }
                // Website placeholder, passed the same way as the others.
                V0_2.b(f_2.b(R.string.kyb_field_website_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_12: Function2<*, *, *> =
        k_2.c(162003910, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(162003910, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-12.<anonymous> (CompanyFormFields.kt:669)")
                }
                // Email placeholder, with b2.w_2.f(14) in the fourth position.
                V0_2.b(f_2.b(R.string.kyb_field_email_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_13: Function2<*, *, *> =
        k_2.c(883065494, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(883065494, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-13.<anonymous> (CompanyFormFields.kt:717)")
                }
                // Phone placeholder; the changed value reaches w_2.U above unmodified.
                V0_2.b(f_2.b(R.string.kyb_field_phone_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_14: Function2<*, *, *> =
        k_2.c(-1770183600, false) { composer: m_2, changed: Int ->
            if ((changed and 11) == 2 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-1770183600, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-14.<anonymous> (CompanyFormFields.kt:734)")
                }
                // The control scheme placeholder is the last of the fourteen resource-based
                // lambdas.
                V0_2.b(f_2.b(R.string.kyb_field_control_scheme_placeholder, composer, 0), null, 0L, b2.w_2.f(14), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131062)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    /**
     * Unlike lambdas 1 to 14, this one takes three parameters, a w0_2 value before the composer
     * and changed, and so is typed Function3.
     */
    internal val lambda_15: Function3<*, *, *, *> =
        k_2.c(1191576817, false) { rowScope: w0_2, composer: m_2, changed: Int ->
            if ((changed and 81) == 16 && composer.j()) {
                // Here the mask is 81 and the target is 16. Since 81 = 1 + 16 + 64, only those
                // bits count. changed = 16 gives 16 and 81 = 16, so composer.j() decides. changed
                // = 17 gives 17, so the body runs.
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(1191576817, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-15.<anonymous> (CompanyFormFields.kt:817)")
                }
                // Passes the fixed text OK instead of a string resource. It puts
                // ThemeManager.primary third, where lambdas 1 to 14 pass 0L, leaves the fourth at
                // 0L, and ends with 6, 0 and 131066.
                V0_2.b("OK", null, ThemeManager.primary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }

    internal val lambda_16: Function3<*, *, *, *> =
        k_2.c(-83346829, false) { rowScope: w0_2, composer: m_2, changed: Int ->
            if ((changed and 81) == 16 && composer.j()) {
                composer.M()
            } else {
                if (w_2.L()) {
                    w_2.U(-83346829, changed, -1, "me.didit.sdk.features.kyb.components.ComposableSingletons\$CompanyFormFieldsKt.lambda-16.<anonymous> (CompanyFormFields.kt:820)")
                }
                // Identical to lambda_15's call except for the text Cancel and
                // ThemeManager.secondary in the third position.
                V0_2.b("Cancel", null, ThemeManager.secondary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066)
                if (w_2.L()) {
                    w_2.T()
                }
            }
        }
}
