// Stand-in for the IronSource SDK (not available here): only what IronSourceProvider calls.
package com.ironsource.mediationsdk;

public final class IronSourceSegment {
    private int age;
    private String gender;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
