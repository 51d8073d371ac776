/*
 * The personal details that UserAccountManager.login sends next to the provider account.
 * ApiClient.toJson writes each field under its own name, so an unset field goes out as JSON null.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

/**
 * A user's personal details from the sign-in provider.
 */
public class EtUserDetailInfo implements Serializable {
    private String country;
    private String province;
    private String city;
    private String gender;
    private Integer age;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
