/*
 * MyBatis mapper for User: BaseMapper supplies the standard queries, and selectNames adds one
 * more.
 */
package com.solmeno.boot.app;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UserMapper extends BaseMapper<User> {

	/** Defined in mapper/UserMapper.xml. */
	List<String> selectNames();
}
