-- 字段定义表: tradetype=COL 为返回字段的中文名(RESULT='1' 才返回), tradetype=AIBOOK 为员工查询服务的账户, tradetype=AIUSER 为调用本服务的账户
CREATE TABLE IF NOT EXISTS coldefine_ai (
	tradetype VARCHAR(20) NOT NULL,
	CODE VARCHAR(50) NOT NULL,
	VALUE VARCHAR(100),
	RESULT VARCHAR(1),
	PRIMARY KEY (tradetype, CODE)
) DEFAULT CHARSET=utf8mb4;

-- 查询日志表
CREATE TABLE IF NOT EXISTS updatehistory_ai (
	name VARCHAR(50),
	updatecol VARCHAR(200),
	oldcolvalue VARCHAR(200),
	newcolvalue VARCHAR(200),
	updatename VARCHAR(50),
	updatewxid VARCHAR(100),
	updatetime VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO coldefine_ai (tradetype, CODE, VALUE, RESULT) VALUES
	('AIBOOK', 'aibook', 'aibook123', '1'),
	('AIUSER', 'YOUR_USER', 'YOUR_PASSWORD', '1'),
	('COL', 'EMPLOYEE_NO', '工号', '1'),
	('COL', 'NAME', '姓名', '1'),
	('COL', 'ORG_NAME', '部门', '1'),
	('COL', 'SUB_PHONE', '座机', '1'),
	('COL', 'MOBILE', '手机', '1'),
	('COL', 'NT_ACCOUNT', 'NT', '1'),
	('COL', 'BIRTH_DATE', '出生日期', '1'),
	('COL', 'HIRE_DATE', '入职日期', '1'),
	('COL', 'WORKING_LOCATION', '工作地点', '0');
