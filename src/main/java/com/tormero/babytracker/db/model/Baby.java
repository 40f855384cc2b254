/*
 * Holds a baby's name, birthday and gender as a BaseEntity whose equality depends on those three
 * fields. The main constructor stores its arguments as given. The marker constructor substitutes a
 * default for each bit set in its mask, and the no-argument constructor uses it to build an empty
 * baby. equals, hashCode and toString look only at the three fields declared here.
 */
package com.tormero.babytracker.db.model;

import com.tormero.babytracker.ui.settings.baby.Gender;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.LocalDate;

public final class Baby extends BaseEntity {
    private String name;
    private LocalDate birthday;
    private Gender gender;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final LocalDate getBirthday() {
        return this.birthday;
    }

    public final void setBirthday(LocalDate birthday) {
        this.birthday = birthday;
    }

    public final Gender getGender() {
        return this.gender;
    }

    public final void setGender(Gender gender) {
        this.gender = gender;
    }

    public Baby(String name, LocalDate birthday, Gender gender) {
        super();
        this.name = name;
        this.birthday = birthday;
        this.gender = gender;
    }

    // Bits 1, 2 and 4 of defaults select an empty name, no birthday and no gender
    public Baby(String name, LocalDate birthday, Gender gender, int defaults, DefaultConstructorMarker marker) {
        this(0 != (defaults & 1) ? "" : name,
                0 != (defaults & 2) ? null : birthday,
                0 != (defaults & 4) ? Gender.NONE : gender);
    }

    /**
     * Intrinsics.areEqual lets a null field match a null field. Nothing inherited from BaseEntity
     * is compared.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Baby) {
                Baby baby = (Baby) other;
                if (Intrinsics.areEqual(this.name, baby.name) && Intrinsics.areEqual(this.birthday, baby.birthday) && Intrinsics.areEqual(this.gender, baby.gender)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the fields as 31*(31*h(name)+h(birthday))+h(gender), with null counting as 0, so equal
     * babies hash alike. For example, all three null gives 0.
     */
    @Override
    public int hashCode() {
        String babyName = this.name;
        int result = 31 * (babyName != null ? babyName.hashCode() : 0);
        LocalDate babyBirthday = this.birthday;
        result = 31 * (result + (babyBirthday != null ? babyBirthday.hashCode() : 0));
        Gender babyGender = this.gender;
        return result + (babyGender != null ? babyGender.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Baby(name=" + this.name + ", birthday=" + this.birthday + ", gender=" + this.gender + ")";
    }

    /**
     * Mask 7 sets bits 1, 2 and 4, giving an empty name, a null birthday and Gender.NONE. The null
     * arguments are ignored.
     */
    public Baby() {
        this(null, null, null, 7, null);
    }
}
