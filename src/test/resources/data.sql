INSERT INTO kim_user (id, user_name, create_time) VALUES (1, 'ann', '2024-01-01 00:00:00');
INSERT INTO kim_user (id, user_name, create_time) VALUES (2, 'bob', '2024-01-02 00:00:00');
INSERT INTO kim_user (id, user_name, create_time) VALUES (3, 'cid', '2024-01-03 00:00:00');
