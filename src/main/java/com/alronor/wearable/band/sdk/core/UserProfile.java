/*
 * Mutable holder of a user's age, height, weight and gender as plain ints, with public fields plus
 * getters and setters; no value is checked, and toString lists all four.
 */
package com.alronor.wearable.band.sdk.core;

public class UserProfile{
	public int age;
	public int height;
	public int weight;
	public int gender;

	public int getAge() {
		return age;
	}
	public int getGender() {
		return gender;
	}
	public int getHeight() {
		return height;
	}
	public int getWeight() {
		return weight;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}

	
	@Override
	public String toString() {
		return "UserProfile{" +
				"age=" + age +
				", height=" + height +
				", weight=" + weight +
				", gender=" + gender +
				'}';
	}
}
