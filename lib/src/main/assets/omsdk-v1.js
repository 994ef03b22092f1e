// Stand-in for the OMID service script (no registry serves it).
var omidServiceStandIn = true;
