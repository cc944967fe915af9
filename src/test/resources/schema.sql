CREATE TABLE kim_user (id BIGINT PRIMARY KEY, user_name VARCHAR(50), create_time TIMESTAMP);
