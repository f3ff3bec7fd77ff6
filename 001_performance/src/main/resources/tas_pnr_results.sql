-- Results database written by PDFResultsReport ("Upload Results to Database" = true).
CREATE DATABASE IF NOT EXISTS tas_pnr_results;
USE tas_pnr_results;

CREATE TABLE IF NOT EXISTS machine (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  OS VARCHAR(255),
  JVM_Version VARCHAR(255),
  Num_CPUs VARCHAR(255),
  CPU_Description VARCHAR(255),
  Memory VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS pfinstance (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  MachineID INT,
  Role VARCHAR(255),
  JVM_Args VARCHAR(1024),
  Configuration VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS testdefinition (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  SP_InstanceID INT,
  IDP_InstanceID INT,
  AuthServer_InstanceID INT,
  PA_InstanceID INT,
  Description VARCHAR(1024),
  Version VARCHAR(255),
  Build VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS testresults (
  TestID INT,
  Users INT,
  Throughput DOUBLE,
  Min DOUBLE,
  Max DOUBLE,
  Average DOUBLE,
  90thPercentile DOUBLE,
  StandardDeviation DOUBLE,
  FailedPercentage DOUBLE
);
