/*
 * Row type for the kim_user table as MyBatis-Plus maps it; camel-case fields such as userName and
 * createTime line up with snake_case columns under its default naming.
 */
package com.solmeno.boot.app;

import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

@TableName("kim_user")
public class User {
	private Long id;
	private String userName;
	private LocalDateTime createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public LocalDateTime getCreateTime() {
		return createTime;
	}

	public void setCreateTime(LocalDateTime createTime) {
		this.createTime = createTime;
	}
}
