-- Number ranges by brand, read by com.sydevo.utils.MSISDNLookup.CheckDB
-- (GHP: Globe postpaid, TM: Touch Mobile). Numbers are their last 10 digits.
CREATE TABLE prepaid_bin (
  mobileno_low VARCHAR(10) NOT NULL,
  mobileno_high VARCHAR(10) NOT NULL,
  brand VARCHAR(5) NOT NULL,
  PRIMARY KEY (mobileno_low)
);
