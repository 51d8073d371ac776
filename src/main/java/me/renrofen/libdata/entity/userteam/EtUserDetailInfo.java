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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
